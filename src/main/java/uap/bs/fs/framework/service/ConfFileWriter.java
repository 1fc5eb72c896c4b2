/*
 * Rewrites one key of a key=value configuration file in place, keeping its blank lines and #
 * comment lines. loadFromFile counts how often each key appears. updateConFile uses those counts
 * to drop every earlier occurrence of the key and to replace its last occurrence with one line per
 * new value. The counts are cleared and rebuilt from the file before each update. The whole file
 * is read into a string first, and it is written back only if the key was found.
 */
package uap.bs.fs.framework.service;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import nc.bs.logging.Logger;

import uap.pub.fs.util.FsLogger;

public class ConfFileWriter {
    /**
     * Occurrences per trimmed key among non-blank, non-comment lines containing '='; updateConFile
     * lowers a key's count each time it skips one of that key's lines.
     */
    private Map<String, Integer> keyCountMap = new HashMap<String, Integer>();
    private String conf_FileName;
    /**
     * Used for both reading and writing; defaults to UTF-8 unless the two-argument constructor
     * sets it.
     */
    private String charset = "UTF-8";
    
    /**
     * Counts are loaded at once; a missing or unreadable file is only logged, leaving the map
     * empty.
     */
    public ConfFileWriter(String conf_FileName) {
        this.conf_FileName = conf_FileName;
        loadFromFile(conf_FileName);
    }
    
    public ConfFileWriter(String conf_FileName, String charset) {
        this.conf_FileName = conf_FileName;
        this.charset = charset;
        loadFromFile(conf_FileName);
    }
    
    /**
     * Returns true only if the file exists, contains the key and was rewritten; otherwise the file
     * is untouched. Example: for lines "a=1", "b=2", "a=3" and the value {"x","y"}, a has count 2.
     * The first a line is skipped and its count drops to 1, giving "b=2", "a=x", "a=y".
     */
    public boolean updateConFile(String key, String[] value){
        File file = new File(conf_FileName);
        boolean res = false;
        if(file.exists()){
            // Reloading makes the counts match the file as it is now, including edits since
            // construction and the decrements of an earlier update.
            keyCountMap.clear();
            loadFromFile(conf_FileName);
            Reader fReader = null;
            BufferedReader buffReader = null;
            OutputStream out = null;
            BufferedWriter writer = null;
            try{
                fReader = new InputStreamReader(new FileInputStream(file), charset);
                buffReader = new BufferedReader(fReader);
                String outstr = "";
                String line ="";
                while((line = buffReader.readLine()) != null){
                    // Every kept line is written back trimmed, so surrounding whitespace is lost
                    // on all lines, not only the updated one.
                    line = line.trim();
                    if(line.length()==0){//为了保持配置文件格式，仍然需要保留换行符，并原样写入目标文件
                        outstr += "\n";
                        continue;
                    }
                    if(line.charAt(0)=='#'){//注释行直接写入目标文件
                        outstr += line + "\n";
                        continue;
                    }
                    //文件里有重复定义的key, 则这些key的最后一个是生效的
                    String[] parts = line.split("=",2);
                    if(parts.length==2 && parts[0].trim().equals(key)){
                        // The key is in the map because loadFromFile counted this same line using
                        // the same split and trim rules.
                        int count = keyCountMap.get(key);
                        if(count != 1){
                            //循环到非最后一个，属于非生效key,不写入新文件
                            count--;
                            keyCountMap.put(key,count);
                            continue;
                        }
                        //找到从后面数第一个，为生效key,更新成新值
                        String[] keyandvalue = line.split("=");
                        // A null or empty value array leaves the key with an empty value rather
                        // than removing it.
                        if(value == null || value.length == 0){
                            outstr += keyandvalue[0]+"="+"\n";
                        }else{
                            for(int i=0;i<value.length;i++){
                               outstr+=keyandvalue[0]+"="+value[i]+"\n"; 
                            }
                        }
                        res = true;
                    }else{ 
                        //非目标key，不需要改变，直接写入目标文件
                        outstr += line + "\n"; 
                    }
                }
                if(res){
                    // Opened without append only after the whole file was read, so the old content
                    // is truncated and replaced by outstr in one write.
                    out = new FileOutputStream(file,false);
                    writer = new BufferedWriter(new OutputStreamWriter(out,charset));
                    writer.write(outstr);
                }else{
                	return false;
                }
            }catch(Exception e){
                FsLogger.error(e.getMessage(), e);
                return false;
            }finally{
                // The writer is closed before out so that its buffered text is flushed into the
                // still-open stream.
                closeWriter(writer);
                closeReader(buffReader);
                try {
                    if(out != null){
                        out.close();
                    }
                } catch (IOException e1) {
                    Logger.error(e1);
                }
            }
        }else{
            return false;
        }
        return res;
    }
    
    private void loadFromFile(String conf_filename) {
        Reader fReader = null;
        BufferedReader buffReader = null;
        try{
            fReader = new InputStreamReader(new FileInputStream(conf_filename), charset);
            buffReader = new BufferedReader(fReader);
            String line;
            while((line = buffReader.readLine()) != null){
                line = line.trim();
                if(line.length()==0)
                    continue;
                if(line.charAt(0)=='#')
                    continue;
                // Lines without '=' are ignored, and the limit of 2 lets a value itself contain
                // '='.
                String [] parts = line.split("=",2);
                if(parts.length!=2)
                    continue;
                String key = parts[0].trim();
                //同一个key出现一次，整数+1
                Integer count = keyCountMap.get(key);
                if(count == null){
                    count = 0;
                }
                count = count + 1;
                keyCountMap.put(key, count);
                
            }
        }catch(Exception e){
            FsLogger.error(e.getMessage(), e);
        }finally{
            closeReader(buffReader);
            if(fReader != null){
                try {
                    fReader.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }
    }
    
    private void closeReader(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                FsLogger.error(e.getMessage(), e);
            }
        }
    }
 
    private void closeWriter(Writer writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                FsLogger.error(e.getMessage(), e);
            }
        }
    }
}
