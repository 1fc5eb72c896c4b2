/*
 * Handles delete requests in the service interceptor chain, choosing by the start path. "/files"
 * deletes one version of a module file, and "/nccloudfiles" deletes by bucket, path and name. Each
 * branch records what it deleted as request content joined with '#' and sets status 200. Failures
 * are logged and rethrown as FileStorageException carrying the original message, and execute
 * returns false in every case.
 */
package uap.bs.fs.interceptor;

import javax.servlet.http.HttpServletResponse;

import nc.bs.framework.common.NCLocator;

import fendetor.fs.fileservice.INCCFileService;

import org.apache.commons.lang3.StringUtils;

import uap.pub.fs.exception.FileStorageException;
import uap.pub.fs.storage.service.IFileStorageService;
import uap.pub.fs.util.FsLogger;
import uap.pub.fs.util.FsServiceUtil;

public class DeleteInterceptor implements IServiceInterceptor {

    @Override
    public boolean execute(ServiceContext context) {
        String path = context.getStartPath();
        if (path.startsWith("/files")) {
            delService(context);
        }else if(path.startsWith("/nccloudfiles")){
        	fendetorDelService(context);
        }

        return false;
    }

    private void delService(ServiceContext context) {
        String moduleId = context.getModuleId("/files");
        String fileId = context.getFileIdByURI("/files");
        String str_version = (String)context.getParam("versionno");
        String pk_doc = context.getPk_doc();
        try{
            // versionno must be a decimal integer; a missing or malformed value throws
            // NumberFormatException, which the catch turns into FileStorageException.
            int version = Integer.valueOf(str_version);
            IFileStorageService storageService = FsServiceUtil.getFsService();
            // A non-empty pk_doc takes precedence over the file id parsed from the URI.
            if(StringUtils.isNotEmpty(pk_doc)){
            	fileId = pk_doc;
            }
            storageService.deleteFile(moduleId,fileId,version);
            context.getRequestInfo().setContent(moduleId+"#"+fileId);
            context.getResponse().setStatus(HttpServletResponse.SC_OK);
        }catch(Exception e){
            FsLogger.error("delete service error.",e);
            throw new FileStorageException(e.getMessage());
        }
    }

    private void fendetorDelService(ServiceContext context) {
        // the file to delete is named by the client's params alone, not by plain request parameters
        String bucket = (String)context.getDecryptedParam("bucket");
        String filePath = (String)context.getDecryptedParam("filePath");
        String fileName = (String)context.getDecryptedParam("fileName");
        try{
            IFileStorageService storageService = FsServiceUtil.getFsService();
            // The INCCFileService record below is removed only if this storage deletion returns
            // normally.
            storageService.fendetorDeleteFile(bucket, filePath, fileName);
            //仅供NCC环境使用
            getFileService().deleteFilebyPathAndName(filePath, fileName);
            context.getRequestInfo().setContent(bucket+"#"+filePath);
            context.getResponse().setStatus(HttpServletResponse.SC_OK);
        }catch(Exception e){
            FsLogger.error("delete service error.",e);
            throw new FileStorageException(e.getMessage());
        }
    }
    //仅供NCC环境使用
    private INCCFileService getFileService(){
    	// Looked up through NCLocator on each call.
    	return NCLocator.getInstance().lookup(INCCFileService.class);
    }

}
