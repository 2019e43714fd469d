/*
 * Contract for any object that can report its image URL as a string.
 */
package com.tp.venus.model;

public interface AutoImage {

    String getImageUrl();
}
