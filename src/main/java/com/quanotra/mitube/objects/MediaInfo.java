/*
 * Plain holder for a media file's path, size, duration and recorded time.
 */
package com.quanotra.mitube.objects;

public class MediaInfo {
	public String path;
	public int size;
	public int duration;
	public String recordedTime;
	
	@Override
	public String toString() {
		return "path: "+ path +"\nsize: "+ size +"\nduration: "+ duration +"\nrecordedTime: "+ recordedTime;
	}
}
