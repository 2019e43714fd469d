/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package com.tp.venus.module.common.bean;

public class VideoInfo {
}
