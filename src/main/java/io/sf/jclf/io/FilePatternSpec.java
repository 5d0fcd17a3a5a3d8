package io.sf.jclf.io;

import java.util.regex.Pattern;

/**
 * Class to make wildcard patterns of path levels under the rules of one
 * filesystem, and to find the wildcard levels of a path. In a pattern '*'
 * stands for any run of characters, '?' for exactly one character.
 */
public
class FilePatternSpec {

  /** Filesystem whose rules the patterns follow. */
  private FilesystemInfo fsinfo;


  public FilePatternSpec(FilesystemInfo filesystemInfo) {

    fsinfo = filesystemInfo;
  }

  /** Return the pattern of one path level. */
  public FilePattern getFilePattern(String wildcard) { return new FilePattern(wildcard); }

  /** Wildcard pattern of one path level, matched against a whole name. */
  public class FilePattern {

    private final String wildcard;
    private final Pattern regex;

    FilePattern(String wildcard) {

      this.wildcard = wildcard;
      StringBuilder sb = new StringBuilder();
      for (char c : wildcard.toCharArray())
        sb.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
      int flags = Pattern.DOTALL;
      if (!fsinfo.casesens) flags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
      regex = Pattern.compile(sb.toString(), flags);
    }

    /** Return true when the whole name matches the pattern. */
    public boolean match(String name) { return regex.matcher(name).matches(); }

    /** Return the wildcard as it was given. */
    @Override public String toString() { return wildcard; }
  }

  /**
   * Return the path up to the end of its first directory level holding a
   * wildcard, or null if no directory level holds one. The last level is the
   * file name and is not looked at.
   */
  public String getFirstWildcardPath(String path) {

    int w = firstWildcard(path);
    if (w < 0 || w > path.lastIndexOf(fsinfo.file_separator)) return null;
    return path.substring(0, path.indexOf(fsinfo.file_separator, w));
  }

  /**
   * Return the path up to and including the last separator before its first
   * wildcard, or before its end if it holds none.
   */
  public String getNonWildcardPath(String path) {

    int w = firstWildcard(path);
    if (w < 0) w = path.length();
    return path.substring(0, path.lastIndexOf(fsinfo.file_separator, w) + 1);
  }

  /** Index of the first wildcard character of the path, -1 if none. */
  private static int firstWildcard(String path) {

    for (int i = 0; i < path.length(); i++) {
      char c = path.charAt(i);
      if (c == '*' || c == '?') return i;
    }
    return -1;
  }
}
