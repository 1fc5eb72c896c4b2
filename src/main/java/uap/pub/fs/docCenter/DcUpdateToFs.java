package uap.pub.fs.docCenter;

import java.util.List;

import nc.vo.pub.lang.UFDateTime;

import uap.pub.dc.client.DcConverterToFs;
import uap.pub.dc.vo.NCFileVO;
import uap.pub.fs.util.FsLogger;

/**
 * 负责将文档中心的文档批量导入到文件系统中
 */
public class DcUpdateToFs {
	private int totalCount;
	private int errorCount;
	
	public int getTotalCount() {
		return totalCount;
	}
	public int getErrorCount() {
		return errorCount;
	}
	
	/**
	 * 将文档中心的相关文档批量导入到文件系统中
	 * @param begin	开始日期
	 * @param end		截止日期
	 * @param metaDs	文档中心数据源
	 * @param storeDs	需要保存的对应文件系统数据源
	 */
	public void updateToFs(UFDateTime begin, UFDateTime end, String metaDs, String storeDs){
		int batchCount = 10000;
		this.totalCount = DcConverterToFs.getInstance().getNCFileVoNum(metaDs, begin, end);
		double fPageCount = this.totalCount / (double)batchCount ;
		int pageCount = (int) Math.ceil(fPageCount);
		
		List<NCFileVO> voList = null;
		// 需要导入的文件 PK
		String filePk = null;
		// migrated files leave the query, so the pages go from the last to the first: the files
		// still to come keep their places
		for (int pageNo = pageCount; pageNo >= 1; pageNo--) {
			voList = DcConverterToFs.getInstance().fetchNCFileVOs(metaDs, begin, end, pageNo, batchCount);
			for (int pageCursor = 1; pageCursor <= batchCount && pageCursor <= voList.size(); pageCursor++) {
				try {
					NCFileVO nCFileVO = voList.get(pageCursor - 1);
					// 开始导入
					filePk = nCFileVO.getPk_file();
					DcConverterToFs.getInstance().converToFs(nCFileVO, metaDs, storeDs);
				} catch (Exception e) {
					FsLogger.error("update files in document center to ufs server error. PK="+filePk, e);
					this.errorCount++;
				}
			}
		}
	}
	
}
