package io.sf.jclf.io;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Class to filter files based on a wildcard name or path. It can be used to
 * retrieve a list of files matching a specific wildcard name.
 * <p>
 * The input must be a <b>wildcard path</b>. Each path level (as separated by
 * the file separator, after the volume prefix) is matched separately against
 * its own wildcard pattern.
 * <p>
 * On a case-insensitive filesystem the matched names are lowercased first.
 */
public
class WildcardFilter implements FilenameFilter, FileFilter {

  /**
   * Filesystem information class, properly initialized for single use on one
   * path.
   */
  private FilesystemInfo fsinfo = null;

  /** Description of an array of wildcardpatterns. */
  private FilePatternSpec fpspec = null;

  /** Cascade of dir/file ordered wildcard filters, of full path. */
  private FilePatternSpec.FilePattern[] pathdirs;

  /** Canonical wildcard qualified path. */
  private String canonpath;

  /** Canonical drive prefix of wildcard qualified path . */
  private String canonpath_disk;

  /** Number of dirs in base path, using instead of pathdirs.length. */
  private int dircount;


  public WildcardFilter() { this(new FilesystemInfo()); }
  public WildcardFilter(FilesystemInfo filesystemInfo) {

    fsinfo = filesystemInfo;
  }

  /** Return fpspec, use to use more than one pattern to a path/name. */
  public FilePatternSpec getFilePatternSpec() { return fpspec; }

  /**
   * Set a wildcarded path pattern to filter on. Each level of the path is
   * turned into its own wildcard pattern.
   */
  public void setWildcardPath(String path) {

    // A new spec is built on every call, so patterns set by an earlier call are dropped.
    fpspec = new FilePatternSpec(fsinfo);
    FilesystemInfo.TokenizedPath tpath = fsinfo.getTokenizedPath(path);
    dircount = tpath.tokenCount();
    pathdirs = new FilePatternSpec.FilePattern[dircount];
    int i = 0;
    Iterator<String> it = tpath.iterator();
    while (it.hasNext()) {

      pathdirs[i] = fpspec.getFilePattern(it.next());
      i++;
    }
    canonpath_disk = tpath.getVolumePrefix();
    canonpath = tpath.getAbsolutePath();
  }

  /**
   * Return the wildcard path with the volume prefix, in case it differs from
   * the current path.
   */
  public String getCanonWildcardPath() {

    return fsinfo.getQualifiedPath(canonpath_disk, canonpath);
  }

  /**
   * Implementation of the access method for standard use of this class (in a
   * File list). The directory is taken canonically, or absolutely if that
   * fails.
   */
  @Override public boolean accept(File dir, String name) {

    String s;
    // A canonical path resolves links and "." or ".." levels, so its levels line up with the
    // patterns.
    try { s = dir.getCanonicalPath(); }
    catch (IOException e) { s = dir.getAbsolutePath(); }

    // Both the directory and the name are lowercased, so case plays no part in matching here.
    if (!fsinfo.casesens) { s = s.toLowerCase(); name = name.toLowerCase(); }
    // Get corresponding path in the directory binded to selected drive.
    s = fsinfo.getVolumePath(canonpath_disk, s);
    // A path that gives no volume path is rejected.
    if (s == null) return false;

    int i = -1;
    StringTokenizer st = new StringTokenizer(s, fsinfo.file_separator);
    while (st.hasMoreTokens()) {

      i++;
      // The last pattern is kept for the name, so a directory with as many levels as there are
      // patterns is rejected.
      if (i == dircount - 1) return false;
      if (!pathdirs[i].match(st.nextToken())) return false;
    }

    // The directory must have exactly dircount - 1 levels. With the patterns "a", "b*" and
    // "*.txt", only the two-level directory "a/bx" passes. A directory with no levels leaves i at
    // -1.
    if (i < dircount - 2) return false;
    if (pathdirs[dircount - 1].match(name)) return true;
    else return false;
  }

  /**
   * Implementation of the access method for standard use of this class (in a
   * File list). If File.getCanonicalPath() fails, File.getAbsolutePath() is
   * used.
   * @param pathname File
   * @return boolean
   */
  @Override public boolean accept(File pathname) {

    String path;
    try { path = pathname.getCanonicalPath(); }
    catch (IOException e) { path = pathname.getAbsolutePath(); }
    return accept(path);
  }

  /**
   * Path filter, walking the levels of the given path against the wildcard
   * patterns.
   */
  public boolean accept(String path) {

    if (!fsinfo.casesens) path = path.toLowerCase();
    // Get corresponding path in the directory binded to selected drive.
    path = fsinfo.getVolumePath(canonpath_disk, path);
    if (path == null) return false;

    int i = -1;
    StringTokenizer st = new StringTokenizer(path, fsinfo.file_separator);
    while (st.hasMoreTokens()) {

      i++;
      if (i == dircount) return false;
      if (!pathdirs[i].match(st.nextToken())) return false;
    }

    return i == dircount - 1;
  }

  /**
   * Returns list of directories matching the given filename, with explicit
   * qualification of each directory path. The fpspec must be set before.
   */
  public String[] getFilterDirs(String path) {

    if (path == null) return null;

    String nwc = fpspec.getNonWildcardPath(path);
    File dir = new File(nwc);
    // The result is null for a null path or a missing base directory, but an empty array when the
    // listing fails.
    if (!dir.isDirectory()) return null;

    // A separate filter is used for the sub-path so that this instance's patterns stay unchanged.
    WildcardFilter filt = new WildcardFilter(fsinfo);
    filt.setWildcardPath(path);
    String[] list = dir.list(filt);
    int j = 0;
    if (list != null) {
  
      // Resolve all first-level directory names. Count resolved directories.
      for (int i = 0; i < list.length; i++) {
  
        // The name is joined to nwc as it is, with no separator added.
        list[i] = nwc + list[i];
        dir = new File(list[i]);
        // Entries that are not directories are set to null and not counted, so j is the size of
        // fdirs.
        if (!dir.isDirectory()) list[i] = null;
        else j++;
      }
      // Resolve lower-level directory names.
      String[] fdirs = new String[j];
      for (int i = 0, k = 0; i < list.length; i++)
        if (list[i] != null) { fdirs[k] = mergeWildcard(list[i]); k++; }
  
      return fdirs;
    }
    else {
      return new String[0];
    }
  }

  /** Returns lowest level, full path directory list using pathdirs spec. */
  public String[] getAllDirs() {

    String fwc = fsinfo.getQualifiedPath(canonpath_disk,
                                  fpspec.getFirstWildcardPath(canonpath));
    // With no wildcard, the one literal directory is returned without checking that it exists.
    if (fwc == null) {
      String[] bdirs = new String[1];
      bdirs[0] = fsinfo.getQualifiedPath(canonpath_disk, canonpath);
      return bdirs;
    }
    String[] dirs = getFilterDirs(fwc);
    if (dirs == null) return null;
    List<String> v = new ArrayList<String>(dirs.length);
    fillMatchingDirectories(dirs, v);
    return v.toArray(new String[v.size()]);
  }

  /** Return a list of lowest level, full path directories using the fpspec. */
  public List<String> getAllMatchingDirectories() {

    String fwc = fsinfo.getQualifiedPath(canonpath_disk,
                                  fpspec.getFirstWildcardPath(canonpath));
    if (fwc == null) {
      List<String> bdirs = new ArrayList<String>(1);
      bdirs.add(fsinfo.getQualifiedPath(canonpath_disk, canonpath));
      return bdirs;
    }
    String[] dirs = getFilterDirs(fwc);
    if (dirs == null) return new ArrayList<String>(0);
    List<String> v = new ArrayList<String>(dirs.length);
    fillMatchingDirectories(dirs, v);
    return v;
  }

  /**
   * Each directory is expanded again until it holds no wildcard. Branches that match nothing add
   * no entries.
   */
  private void fillMatchingDirectories(String[] dirs, List<String> v) {

    for (int i = 0; i < dirs.length; i++) {

      String fwc = fpspec.getFirstWildcardPath(dirs[i]);
      if (fwc == null) v.add(dirs[i]);
      else {
        String[] wdirs = getFilterDirs(fwc);
        if (wdirs != null) fillMatchingDirectories(wdirs, v);
          // else 'unmatched' path isn't added.
      }
    }
  }

  /**
   * Resolves a literal path, from the path and the previous wildcards.
   * Returns null if the path does not match the filter.
   * @param path String
   * @return String
   */
  public String mergeWildcard(String path) {

    int i = -1;
    path = fsinfo.getVolumePath(canonpath_disk, path);
    StringTokenizer st = new StringTokenizer(path, fsinfo.file_separator);
    // Check if input path matches filter.
    while (st.hasMoreTokens()) {

      String s = st.nextToken();
      i++;
      // The path must stop at least one level short of the patterns, or null is returned.
      if (i == dircount - 1) return null;
      if (!pathdirs[i].match(s)) return null;
    }
    // Finish with a constructed path with subdirectory wildcard terms set.
    StringBuilder sb = new StringBuilder(path.length() + 18 * (dircount - i));
    sb.append(path);
    // The string form of each pattern after the last matched level is appended. With the patterns
    // "a", "b*", "c*" and "d", the path "a/bx" gets "c*" and "d" added.
    for (i++; i < dircount; i++) {
      sb.append(fsinfo.file_separator).append(pathdirs[i].toString());
    }

    return fsinfo.getQualifiedPath(canonpath_disk, sb.toString());
  }
}
