/*
 * Stand-in for the application server's formula engine: base of a function that takes its
 * arguments from the evaluation stack and pushes its result.
 */
package nc.vo.pub.formulaset.function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import nc.vo.pub.formulaset.FormulaTypePair;
import nc.vo.pub.formulaset.core.ParseException;

@SuppressWarnings("rawtypes")
public abstract class PostfixMathCommand {

    /** -1: any number */
    protected int numberOfParameters;

    protected int functionType;

    protected String functionDesc;

    public PostfixMathCommand() {
    }

    public abstract void run(Stack inStack) throws ParseException;

    public List<FormulaTypePair> getValidParamTypePairs() {
        return Collections.emptyList();
    }

    /** checkParameters: also check that the stack holds this function's arguments. */
    public void checkStack(Stack inStack, boolean checkParameters) throws ParseException {
        if (inStack == null) {
            throw new ParseException("stack argument null");
        }
        if (checkParameters) {
            if (inStack.isEmpty()) {
                throw new ParseException("no argument on the stack");
            }
            if (numberOfParameters >= 0 && inStack.size() < numberOfParameters) {
                throw new ParseException("expects " + numberOfParameters + " arguments, stack holds " + inStack.size());
            }
        }
    }

    /** A value or a List of values (one per row) with the non-null ones and their rows. */
    public ArrayWithInfo getVarValue(Object value) {
        ArrayWithInfo info = new ArrayWithInfo();
        List values = value instanceof List ? (List) value : Collections.singletonList(value);
        info.length = values.size();
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) != null) {
                info.data.add(values.get(i));
                info.index.add(i);
            }
        }
        return info;
    }

    public static class ArrayWithInfo {

        /** the non-null values */
        public List<Object> data = new ArrayList<Object>();

        /** the row of each value in data */
        public List<Integer> index = new ArrayList<Integer>();

        private int length;

        /** the number of input rows */
        public int getArrayLength() {
            return length;
        }

        public Object[] toArray() {
            return data.toArray();
        }
    }
}
