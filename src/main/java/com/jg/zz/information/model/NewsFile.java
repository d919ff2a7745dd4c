/*
 * Serializable attachment type with no fields of its own, taken by downloadNewsFiles.
 */
package com.jg.zz.information.model;

import java.io.Serializable;

/**
 * 资讯附件
 */
public class NewsFile implements Serializable {

	private static final long serialVersionUID = 1L;
}
