/*
 * Stand-in for the application server's formula engine: one accepted list of parameter types
 * and the result type that goes with it.
 */
package nc.vo.pub.formulaset;

public class FormulaTypePair {

    private final IFormulaValidateType[] paramTypes;

    private final IFormulaValidateType returnType;

    public FormulaTypePair(IFormulaValidateType[] paramTypes, IFormulaValidateType returnType) {
        this.paramTypes = paramTypes;
        this.returnType = returnType;
    }
}
