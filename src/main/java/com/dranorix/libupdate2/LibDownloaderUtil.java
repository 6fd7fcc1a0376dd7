/*
 * Static helpers for library updates: fetching a text file over HTTP, taking a file name from a
 * URL, checking a file against an MD5 digest through MD5Util, zipping a folder, copying one
 * archive entry into memory, listing an archive's entries and deleting a directory tree. The
 * methods share no state and can be called in any order. The zip helpers work on file system paths
 * and let IOExceptions reach the caller.
 */
package com.dranorix.libupdate2;

import com.dranorix.libupdate.MD5Util;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class LibDownloaderUtil {

    /**
     * Reads the body line by line in the platform default charset and ends each line with "\r\n",
     * so a body "a\nb" comes back as "a\r\nb\r\n". Any exception while connecting or reading
     * returns null.
     */
    public static String getHttpContent(String url)
    {
    	try{
    		URL rul = new URL(url);
    		if(rul!=null){
    			HttpURLConnection conn = (HttpURLConnection) rul.openConnection();
    			if(conn!=null){
    				InputStream is = conn.getInputStream();
        			BufferedReader br = new BufferedReader(new InputStreamReader(is));
        			if(br!=null){
        				StringBuffer buf = new StringBuffer();
        				if (buf != null) {
        					String str = br.readLine();
        					while (str != null) {
        						buf.append(str).append("\r\n");
        						str = br.readLine();
        					}
        					br.close();
        					return buf.toString();
        				}
        			}
    			}
    		}
    	}catch(Exception ex){
    	}
    	
    	return null;
    }
    
    public static String getFileNameFromUrl(String path) {
		int end = path.lastIndexOf('/');

		if (end > 0) {
			return path.substring(end + 1);
		} else {
			return null;
		}
    }
    
	/*
	 * 校验MD5值
	 */
	public static boolean checkMd5(String md5, final String filePath) {
		String calculatedDigest;
		try {
			calculatedDigest = MD5Util.getFileMD5String(new File(filePath));
			
			// The digests are compared ignoring case, so upper- and lower-case hex strings match.
			// An IOException while hashing falls through to false.
			if (md5.equalsIgnoreCase(calculatedDigest)) {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}
	
	public static void ZipFolder(String srcFoldername, String outFilename)
			throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
				outFilename));

		File folder = new File(srcFoldername);
		// Entries are named relative to the parent folder: zipping "/d/lib" produces entries such
		// as "lib/a.so", with the folder's own name at the top.
		String basePath = folder.getParent() + File.separator;
		ZipFiles(basePath, folder.getName(), out);

		// finish writes the archive's central directory before the stream is closed.
		out.finish();
		out.close();
	}
		
	/**
	 * Recurses depth-first. A file becomes one entry named by its path relative to folderPath, and
	 * a directory recurses into each child with the separator and the child name appended.
	 */
	private static void ZipFiles(String folderPath, String filePath,
			ZipOutputStream zipOut) throws IOException {
		if (zipOut == null) {
			return;
		}
		
		File file = new File(folderPath + filePath);		
		if (file.isFile()) {
			ZipEntry zipEntry = new ZipEntry(filePath);
			FileInputStream inputStream = new FileInputStream(file);
			zipOut.putNextEntry(zipEntry);
			int len;
			byte[] buffer = new byte[4096];
			while ((len = inputStream.read(buffer)) != -1) {
				zipOut.write(buffer, 0, len);
			}
			inputStream.close();
			zipOut.closeEntry();
		} else {
			String fileList[] = file.list();
			// 如果没有子文件, 则添加进去即可
			if (fileList.length <= 0) {
				// The trailing separator marks the entry as a directory, so an empty folder still
				// appears in the archive.
				ZipEntry zipEntry = new ZipEntry(filePath + File.separator);
				zipOut.putNextEntry(zipEntry);
				zipOut.closeEntry();
			}

			// 如果有子文件, 遍历子文件
			for (int i = 0; i < fileList.length; i++) {
				ZipFiles(folderPath, filePath + File.separator + fileList[i], zipOut);
			}
		}
	}
		

	/**
	 * Copies the entry named fileName fully into memory. The returned stream stays usable after
	 * the ZipFile is closed, but it holds the whole entry in memory.
	 */
	public static InputStream UpZip(String zipFileName, String fileName) throws IOException {
		ZipFile zf = new ZipFile(zipFileName);
		InputStream in = zf.getInputStream(zf.getEntry(fileName));
		// 关闭 ZipFile 前先把内容读入内存，否则返回的流不可用
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		in.close();
		zf.close();
		return new ByteArrayInputStream(bytes.toByteArray());		
	}
	
	/**
	 * Reads the entries in archive order without extracting anything. Each name becomes a relative
	 * File, and the two flags choose whether directories and files are included.
	 */
	public static List<File> GetFileList(String zipFileName, boolean includeDirectory, boolean includefile)
			throws IOException {
		List<File> fileList = new ArrayList<File>();
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(
				zipFileName));
		ZipEntry zipEntry;
		String szName = "";
		while ((zipEntry = inZip.getNextEntry()) != null) {
			szName = zipEntry.getName();

			if (zipEntry.isDirectory()) {
				// 去掉目录名末尾的分隔符
				szName = szName.substring(0, szName.length() - 1);
				// Once the trailing '/' is removed, the entry "lib/sub/" becomes File("lib/sub").
				File folder = new File(szName);
				if (includeDirectory) {
					fileList.add(folder);
				}
			} else {
				File file = new File(szName);
				if (includefile) {
					fileList.add(file);
				}
			}
		}
		inZip.close();
		return fileList;
	}
	
	/**
	 * Deletes depth-first and returns false at the first child that cannot be deleted, leaving the
	 * rest in place. A plain file is simply deleted.
	 */
	public static boolean deleteDir(File dir) {
	    if (dir.isDirectory()) {
	       String[] children = dir.list();
	       for (int i=0; i<children.length; i++) {
	          boolean success = deleteDir(new File(dir, children[i]));
	          if (!success) {
	             return false;
	          }
	       }
	    }
	    // The directory is now empty so delete it
	    return dir.delete();
	 }
}
