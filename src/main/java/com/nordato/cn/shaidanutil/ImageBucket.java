/*
 * Plain holder grouping a bucket name with its image items and count.
 */
package com.nordato.cn.shaidanutil;

import java.util.List;

/**
 * 粗略直译曰：图片集合
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
