/*
 * Decides whether a file name looks like a video by checking it against a fixed list of 26
 * extensions.
 */
package com.talvitra.qiao.client.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @FileName: FileNameFilter.java
 * @Package: com.talvitra.qiao.client.utils
 * @Description:视频文件格式过滤器
 */
public class FileNameFilter {

	/**
	 * Each entry includes the leading dot, so a name ending in "mp4" with no dot before it is
	 * rejected.
	 */
	private List<String> types = new ArrayList<String>();

	public FileNameFilter() {
		types.add(".mp4");
		types.add(".3gp");
		types.add(".wmv");
		types.add(".ts");
		types.add(".rmvb");
		types.add(".mov");
		types.add(".m4v");
		types.add(".avi");
		types.add(".m3u8");
		types.add(".3gpp");
		types.add(".3gpp2");
		types.add(".mkv");
		types.add(".flv");
		types.add(".divx");
		types.add(".f4v");
		types.add(".rm");
		types.add(".asf");
		types.add(".ram");
		types.add(".mpg");
		types.add(".v8");
		types.add(".swf");
		types.add(".m2v");
		types.add(".asx");
		types.add(".ra");
		types.add(".ndivx");
		types.add(".xvid");
	}

	/**
	 * Stops at the first suffix that matches. The check is case-sensitive, so "clip.mp4" passes
	 * but "clip.MP4" does not, and filename must not be null.
	 */
	public boolean accept(String filename) {
		boolean accepted = false;
		Iterator<String> iterator = types.iterator();
		while (iterator.hasNext()) {
			String type = iterator.next();
			if (filename.endsWith(type)) {
				accepted = true;
				break;
			}
		}
		return accepted;
	}

}
