/*
 * Formula function that takes a column of attachment paths from the formula stack, asks the
 * accessory-count service for each path's count and pushes back strings of the form count,path.
 * run drives the flow: it resolves the argument with getVarValue and calls queryAccessoryCount
 * only when there are values. dealGetColValuelResult then spreads the counts back to their row
 * positions.
 */
package fendetor.fs.fileservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import nc.bs.framework.common.NCLocator;
import nc.bs.logging.Logger;
import nc.itf.bd.accessory.IAccessoryCountQuery;
import nc.vo.pub.BusinessException;
import nc.vo.pub.formulaset.FormulaTypePair;
import nc.vo.pub.formulaset.IFormulaValidateType;
import nc.vo.pub.formulaset.core.ParseException;
import nc.vo.pub.formulaset.function.PostfixMathCommand;

import org.apache.commons.lang3.ArrayUtils;

public class FileCountMathCommand extends PostfixMathCommand {

	public FileCountMathCommand() {
		super();//参数个数，-1就是不确定
		this.numberOfParameters = -1;
		this.functionType = 9;
		this.functionDesc="根据附件路径查询附件数，参数为附件路径";
	}

	@SuppressWarnings({ "rawtypes"})
	public void run(Stack _inStack) throws ParseException {
		
		// Any failure, including a non-String value in the path cast or get(0) on an empty result,
		// is logged and rethrown as a RuntimeException that carries only the message.
		try {
			//检查栈是否正常
			this.checkStack(_inStack,true);
			//获取对象(列名)
			Object refColName = _inStack.pop();
			List resList = new ArrayList();
			//根据对象(此处就是路径，获取路径循环赋值)
			PostfixMathCommand.ArrayWithInfo resArr = getVarValue(refColName);
			//选择转化成数组的形式
			Object[] refColValue = resArr.toArray();
			//定义一个数值
			Object[] value = new Object[refColValue.length];
			//判断数组是否为空，有值就去查数据库
			if(!ArrayUtils.isEmpty(refColValue)){
				// Without values the array stays empty, so dealGetColValuelResult leaves every row
				// null.
				value = this.queryAccessoryCount(refColValue);
			}
			//处理最终返回数
			this.dealGetColValuelResult(resList, resArr, value);
			//单个参数返回单个值，否则返回列表
			if(!(refColName instanceof List))
				_inStack.push(resList.get(0));
			else
				_inStack.push(resList);
		} catch (Exception ex) {
			Logger.error("计算函数accessorymath ( ) 出现异常 !", ex);
			throw new RuntimeException("计算函数accessorymath()出现异常!具体请查看日志" + ex.getMessage());
		}
	}
	/**
	 * 获取附件数量
	 * @param refColValue
	 * @return
	 * @throws BusinessException 
	 */
	private Integer[] queryAccessoryCount(Object[] refColValue) throws BusinessException {
		
		//路径数组和返回的数量数组是一一对应的关系
		String[] filepaths = new String[refColValue.length];
		for (int i = 0; i < refColValue.length; i++) {
			filepaths[i] = (String) refColValue[i];
		}
		
		return getService().queryAccessoryCount(filepaths);
	}


	@Override
	public List<FormulaTypePair> getValidParamTypePairs() {
		List<FormulaTypePair> result = new ArrayList();
		result.add(new FormulaTypePair(new IFormulaValidateType[] { 
				IFormulaValidateType.ALL, IFormulaValidateType.ALL, IFormulaValidateType.ALL, IFormulaValidateType.ALL }, IFormulaValidateType.OBJECT));
		
		return result;
	}
	
	@SuppressWarnings("unused")
	public void dealGetColValuelResult(List resList, ArrayWithInfo resArr, Object[] value){
		
		String path = "";
		String valueNum = "";
		
		// Rows are pre-filled with null so set() can address any position; for data [/a,/b], index
		// [0,2], length 3 and counts [3,0] the list becomes ["3,/a", null, "0,/b"].
		for (int i = 0; i < resArr.getArrayLength(); i++) {
			resList.add(null);
		}
		// A count array whose length differs from data leaves all rows null.
		if ((!ArrayUtils.isEmpty(value)) && (value.length == resArr.data.size())) {
			for (int i = 0; i < value.length; i++) {
				path = resArr.data.get(i).toString();
				resList.set(resArr.index.get(i).intValue(), value[i] + ","
						+ path);
			}
		}
			
	}
	private IAccessoryCountQuery getService() {
		return NCLocator.getInstance().lookup(IAccessoryCountQuery.class);
	}

}
