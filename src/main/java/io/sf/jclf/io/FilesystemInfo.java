package io.sf.jclf.io;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Class to describe the filesystem that paths are matched on: whether it
 * tells names apart by case, its file separator, and how a path splits into
 * a volume prefix and path levels.
 */
public
class FilesystemInfo {

  /** True when the filesystem tells names apart by case. */
  public boolean casesens;

  /** Separator of the path levels. */
  public String file_separator;


  /** Filesystem information of the running platform. */
  public FilesystemInfo() {

    casesens = new File("a").compareTo(new File("A")) != 0;
    file_separator = File.separator;
  }

  /**
   * A path split in its volume prefix, its absolute path and the levels of
   * that absolute path.
   */
  public static class TokenizedPath {

    private final String volumePrefix;
    private final String absolutePath;
    private final List<String> tokens = new ArrayList<String>();

    TokenizedPath(String volumePrefix, String absolutePath, String separator) {

      this.volumePrefix = volumePrefix;
      this.absolutePath = absolutePath;
      StringTokenizer st = new StringTokenizer(absolutePath, separator);
      while (st.hasMoreTokens()) tokens.add(st.nextToken());
    }

    public int tokenCount() { return tokens.size(); }
    public Iterator<String> iterator() { return tokens.iterator(); }
    public String getVolumePrefix() { return volumePrefix; }
    public String getAbsolutePath() { return absolutePath; }
  }

  /**
   * Split a path, taken canonically, or absolutely if that fails, in its
   * volume prefix and its levels. Wildcards stay as they are.
   */
  public TokenizedPath getTokenizedPath(String path) {

    File f = new File(path);
    String s;
    try { s = f.getCanonicalPath(); }
    catch (IOException e) { s = f.getAbsolutePath(); }
    int i = s.indexOf(file_separator);
    if (i < 0) i = s.length();
    return new TokenizedPath(s.substring(0, i), s.substring(i), file_separator);
  }

  /** Return the path with the volume prefix put before it. */
  public String getQualifiedPath(String volume, String path) {

    if (path == null) return null;
    return volume + path;
  }

  /**
   * Return the path without the volume prefix, or null if the path lies on
   * another volume.
   */
  public String getVolumePath(String volume, String path) {

    if (!path.regionMatches(!casesens, 0, volume, 0, volume.length())) return null;
    return path.substring(volume.length());
  }
}
