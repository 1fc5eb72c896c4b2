/*
 * Receives a Java-serialized HashMap in a GET or POST body, dispatches it by its "operated" entry
 * to the IDcUpdateHandlerService found through NCLocator, and writes a serialized reply to the
 * response. doPost checks the module part of the path, and onPut reads the map, dispatches it and
 * replies. getModulePath relies on getRelativePath to strip the context and servlet prefix. On a
 * failure after the reply stream is open, the exception object itself is sent to the client before
 * being rethrown.
 */
package uap.bs.dc.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nc.bs.framework.common.NCLocator;
import nc.bs.logging.Logger;
import nc.bs.uap.sec.tool.SecurityDataSerializer;

import org.apache.commons.lang3.StringUtils;

import uap.bs.dc.handler.IDcUpdateHandlerService;
import uap.pub.dc.vo.FileCategoryVO;
import uap.pub.dc.vo.FileVersionVO;
import uap.pub.dc.vo.NCFileVO;
import uap.pub.fs.exception.FileStorageException;

public class DcUpdateRESTService extends HttpServlet {
    /**
     * Compared with startsWith, so any module path beginning with these characters, such as
     * "/filesX", passes the check in doPost.
     */
    protected static final String PATH_FILES = "/files";
    private static final long serialVersionUID = -8382979211027357004L;

    /**
     * GET is handled exactly like POST, so a serialized body is expected for either method.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        doPost(req, resp);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // For a request to /ctx/servlet/dc/files/x this yields "/files/x", which passes; any other
        // module path gets 403 before the body is read.
        String path = getModulePath(req);
        if (!path.startsWith(PATH_FILES)) {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        if (path.startsWith(PATH_FILES)) {
            onPut(req, resp);
        }
        else {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND, req.getRequestURI());
        }
    }

    private void onPut(HttpServletRequest req, HttpServletResponse resp) {

        ObjectInputStream ois = null;
        ObjectOutputStream oos = null;
        try {
            // read from client.
            ServletInputStream inputStream = req.getInputStream();
            // The ObjectInputStream constructor reads the serialization header at once, so an
            // empty or non-serialized body fails here and goes to the catch block.
            ois = new ObjectInputStream(inputStream);
            Object object = SecurityDataSerializer.readObjectToClazz(ois, HashMap.class);
            int oper = -1;
            if (object != null && object instanceof HashMap) {
                HashMap requestMap = (HashMap) object;
                // Unboxing: a missing "operated" entry throws NullPointerException and a
                // non-Integer value throws ClassCastException, both before the output stream
                // exists, so nothing is written back and the error is only logged and rethrown.
                oper = (Integer) requestMap.get("operated");
                // The ObjectOutputStream constructor writes its header immediately, so even the
                // default branch below sends a header with no object after it.
                oos = new ObjectOutputStream(resp.getOutputStream());
                IDcUpdateHandlerService handlerService = getHandlerService();
                switch (oper) {
                    case 0:
                        // Operation 0 passes three VO arrays to dealVoList; an array is null if
                        // its key is absent, and a value of another type fails the cast.
                        NCFileVO[] fileVoList = (NCFileVO[]) requestMap.get("NcFileVO");
                        FileVersionVO[] versionVoList = (FileVersionVO[]) requestMap.get("FileVersionVO");
                        FileCategoryVO[] categoryVoList = (FileCategoryVO[]) requestMap.get("FileCategoryVO");

                        handlerService.dealVoList(fileVoList, versionVoList, categoryVoList);

                        oos.writeObject("success");
                        break;
                    case 1:
                        // Operation 1 handles one file: the handler gets the same stream that
                        // produced the map, so it can read whatever follows the map in the body.
                        NCFileVO fileVo = (NCFileVO) requestMap.get("NcFileVO");
                        FileVersionVO versionVo = (FileVersionVO) requestMap.get("FileVersionVO");

                        // 如要使用文件流，请使用服务器分配的ObjectInputStream
                        // 不管请求体为true or false，都会把inputStream作为参数传递。
                        handlerService.dealFile(fileVo,versionVo,ois);
                        oos.writeObject("success");
                        break;
                    default:
                        break;
                }
            }
            else {
                // Reached when the deserializer returns null or a non-HashMap; the reply is status
                // 400 with no body.
                resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            }
        }
        catch (Exception e) {
            Logger.error("请求出错");
            Logger.error(e);
            try {
                if (oos != null) {
                    // The exception is serialized as the reply object in place of "success"; if
                    // that write fails, the second error is only logged.
                    oos.writeObject(e);
                }
            }
            catch (IOException e1) {
                Logger.error(e1);
            }
            // The finally block still closes both streams before this exception leaves the method.
            throw new FileStorageException("Send post request error:", e);
        }
        finally {
            closeInputStream(ois);
            closeOutputStream(oos);
        }
    }

    /**
     * Drops the first path segment: "/dc/files/a" gives "/files/a", "/dc" has no second slash and
     * comes back unchanged, and "/" is returned because its length is below 2.
     */
    protected String getModulePath(HttpServletRequest req) throws FileStorageException {
        String path = getRelativePath(req);
        if (path.length() < 2)
            return path;
        int slash = path.indexOf('/', 1);
        if (slash == -1)
            return path;
        return path.substring(slash);
    }

    /**
     * A close failure becomes a FileStorageException, so when called from onPut's finally it
     * replaces any exception already propagating.
     */
    protected void closeInputStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            }
            catch (IOException e) {
                throw new FileStorageException("close inputStream error:" + e.getMessage());
            }
        }
    }

    protected void closeOutputStream(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            }
            catch (IOException e) {
                throw new FileStorageException("close outputStream error:" + e.getMessage());
            }
        }
    }

    private IDcUpdateHandlerService getHandlerService(){
        return NCLocator.getInstance().lookup(IDcUpdateHandlerService.class);
    }

    /**
     * Takes the URI minus context and servlet path, e.g. "/ctx/svc/dc/files" with context "/ctx"
     * and servlet "/svc" gives "/dc/files"; an empty remainder becomes "/" so getModulePath never
     * sees an empty string.
     */
    protected String getRelativePath(HttpServletRequest request) {
        String uri = request.getRequestURI();
        String servletPath = request.getContextPath() + request.getServletPath();
        String path = uri.substring(servletPath.length());
        if (StringUtils.isEmpty(path)) {
            path = "/";
        }
        return path;
    }

}
