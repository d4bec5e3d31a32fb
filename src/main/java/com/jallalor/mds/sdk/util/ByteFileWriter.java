/*
 * Writes a string's bytes into a named file inside a target directory, creating the directory and
 * any missing parents first.
 */
package com.jallalor.mds.sdk.util;

import java.io.File;
import java.io.FileOutputStream;

public class ByteFileWriter {

    //写文件到指定目录
    public static boolean writeToDirectory(String textStr,String filenameStr,String targetDirectory) throws Exception
    {
        boolean flag=false;
        try
        {
            // Uses the platform default charset, so the bytes written depend on the device's
            // encoding setting.
            byte[] bytes=textStr.getBytes();
            FileOutputStream fo;
            //创建指定目录的file对象
            File file=new File(targetDirectory);
            //判断文件目录是否存在,不存在则创建文件夹
            if(!file.exists())
            {
                file.mkdirs();
            }
            //在指定的文件夹中创建文件
            if(file.exists()&&file.isDirectory())
            {
                String filePath=file.getPath()+"/"+filenameStr;
                fo=new FileOutputStream(filePath);
                fo.write(bytes,0,bytes.length);
                fo.close();
                flag=true;
            }
        }
        catch(Exception ex)
        {
            // Every failure is wrapped and rethrown, so a false return only means the directory
            // check above failed.
            throw  new  Exception(ex);
        }
        return flag;
    }
}
