/*
 * Declares file checks, sizes and deletion by name, picture and video compression from an input to
 * an output path, and storing own profile picture bytes.
 */
package de.cytelin.secom.wrapper.cp2psl;

public interface IFiles {
  boolean fileExistsAt(String fileName);

  long getFileSize(String fileName);

  boolean deleteFile(String localFileName);

  String compressPicture(String inFileName, String outFileName);

  String compressVideo(String inFileName, String outFileName, long time_width_megabyte, long maxFileSize, int quality);

  String saveMyProfilePictureData(byte[] pictureData);

}
