/*
 * Stand-in for the application server's formula engine: the type of a function's parameter or
 * result.
 */
package nc.vo.pub.formulaset;

public interface IFormulaValidateType {

    IFormulaValidateType ALL = Kind.ALL;

    IFormulaValidateType OBJECT = Kind.OBJECT;

    enum Kind implements IFormulaValidateType {
        ALL, OBJECT
    }
}
