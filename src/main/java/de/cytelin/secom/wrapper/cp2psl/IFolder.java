/*
 * Returns one directory path string for each kind of stored data.
 */
package de.cytelin.secom.wrapper.cp2psl;

public interface IFolder {
  String profilePicture();

  String chatSound();

  String chatVideo();

  String chatVCards();

  String chatFiles();

  String chatPicture();

  String media();

  String temp();

  String database();
}
