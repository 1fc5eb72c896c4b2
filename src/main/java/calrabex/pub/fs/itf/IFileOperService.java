package calrabex.pub.fs.itf;

import calrabex.pub.fs.vo.FileParamVO;

import uap.pub.fs.exception.FileStorageException;

/**
 * 此类提供文件的基础服务接口
 */
public interface IFileOperService {



    /**
     * upload <br>
     * Description: 上传文件接口<br>
     * @param para 上传文件参数 <br>
     */
    public  Object upload(FileParamVO para) throws FileStorageException;

    /**
     * downLoad <br>
     * Description: 下载文件接口 <br>
     * @param para 下载文件参数 <br>
     */
    public boolean downLoad(FileParamVO para);


    /**
     * delete <br>
     * Description:删除文件接口 <br>
     * @param para 删除文件参数 <br>
     */
    public boolean delete(FileParamVO para);




    /**
     * Upload entry used by fendetorUploadFile, which discards the returned Object and treats any
     * call that does not throw as success.
     */
    public  Object fendetorUpload(FileParamVO para) throws FileStorageException;



    /**
     * nc下载文件接口 <br>
     * Description: 下载文件接口 <br>
     * @param para 下载文件参数 <br>
     */
    public boolean fendetorDownLoad(FileParamVO para);


    /**
     * fendetorDelete <br>
     * Description:nc删除文件接口 <br>
     * @param para 删除文件参数 <br>
     */
    public boolean fendetorDelete(FileParamVO para);
}
