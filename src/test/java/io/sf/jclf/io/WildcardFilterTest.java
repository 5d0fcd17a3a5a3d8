package io.sf.jclf.io;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WildcardFilterTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private String root;

  @Before public void makeTree() throws IOException {

    // The root is taken canonically so that expected paths equal the canonical forms the filter
    // reports.
    root = tmp.getRoot().getCanonicalPath();
    for (String f : new String[] { "r/a1/x.txt", "r/a1/y.log", "r/a1/s1/p.txt",
                                   "r/a2/z.txt", "r/a2/sub/q.txt", "r/b1/w.txt" }) {
      File file = new File(path(f));
      file.getParentFile().mkdirs();
      // createNewFile returns false for a file that already exists, so a duplicate entry fails
      // here.
      assertTrue(file.createNewFile());
    }
  }

  private String path(String relative) {
    return root + File.separator + relative.replace('/', File.separatorChar);
  }

  private WildcardFilter filter(FilesystemInfo fsinfo, String relative) {
    WildcardFilter filter = new WildcardFilter(fsinfo);
    filter.setWildcardPath(path(relative));
    return filter;
  }

  @Test public void wildcardPathIsReadBackCanonical() {
    // The ".." level cancels x, and the wildcards are kept as given in the read-back.
    assertEquals(path("r/a*/*.txt"), filter(new FilesystemInfo(), "r/x/../a*/*.txt").getCanonWildcardPath());
  }

  @Test public void filenameFilterAcceptsOnlyMatchingLevels() {
    WildcardFilter filter = filter(new FilesystemInfo(), "r/a*/*.txt");
    assertArrayEquals(new String[] { "x.txt" }, new File(path("r/a1")).list(filter));
    // s1 holds p.txt but lies one level below the file level of the pattern, and b1 fails a*.
    assertArrayEquals(new String[0], new File(path("r/a1/s1")).list(filter));
    assertArrayEquals(new String[0], new File(path("r/b1")).list(filter));
  }

  @Test public void fileFilterAcceptsMatchingPaths() {
    File[] files = new File(path("r/a1")).listFiles((FileFilter) filter(new FilesystemInfo(), "r/a*/*.txt"));
    assertArrayEquals(new File[] { new File(path("r/a1/x.txt")) }, files);
  }

  @Test public void pathFilterRefusesOtherDepthsAndLevels() {
    WildcardFilter filter = filter(new FilesystemInfo(), "r/a*/*.txt");
    assertFalse(filter.accept(path("r/a1/s1/p.txt")));
    assertFalse(filter.accept(path("r/a1")));
    assertFalse(filter.accept(path("r/b1/w.txt")));
  }

  @Test public void wildcardDirectoriesExpandToMatchingOnes() {
    WildcardFilter filter = filter(new FilesystemInfo(), "r/*/s*/*.txt");
    List<String> dirs = filter.getAllMatchingDirectories();
    // Directory listing order is not fixed, so both lists are sorted before comparing.
    dirs.sort(null);
    // b1 has no subdirectory, so only a1/s1 and a2/sub match; each entry ends with the file
    // pattern.
    assertEquals(Arrays.asList(path("r/a1/s1/*.txt"), path("r/a2/sub/*.txt")), dirs);
    String[] all = filter.getAllDirs();
    Arrays.sort(all);
    assertEquals(dirs, Arrays.asList(all));
  }

  @Test public void missingBaseDirectoryGivesNoDirectories() {
    WildcardFilter filter = filter(new FilesystemInfo(), "none/a*/*.txt");
    assertTrue(filter.getAllMatchingDirectories().isEmpty());
    // With a missing base, one method gives an empty list and the other gives null.
    assertNull(filter.getAllDirs());
  }

  @Test public void wildcardMatchesWholeNames() {
    FilePatternSpec.FilePattern any = new FilePatternSpec(new FilesystemInfo()).getFilePattern("a*");
    assertTrue(any.match("a"));
    assertTrue(any.match("abc"));
    assertFalse(any.match("ba"));
    FilePatternSpec.FilePattern one = new FilePatternSpec(new FilesystemInfo()).getFilePattern("?[1].t");
    assertTrue(one.match("x[1].t"));
    // '?' takes exactly one character, so "[1].t" is too short, and the brackets match only
    // themselves.
    assertFalse(one.match("[1].t"));
    assertFalse(one.match("xy[1].t"));
    assertFalse(one.match("x1.t"));
    assertFalse(one.match("x[1]xt"));
  }

  @Test public void caseFollowsTheFilesystem() {
    WildcardFilter sensitive = filter(new FilesystemInfo(), "r/A*/*.TXT");
    assertFalse(sensitive.getFilePatternSpec().getFilePattern("Y.*").match("y.log"));
    assertArrayEquals(new String[0], new File(path("r/a1")).list(sensitive));

    FilesystemInfo fsinfo = new FilesystemInfo();
    // casesens is set before any pattern is built, because FilePattern reads it when it compiles
    // its regex.
    fsinfo.casesens = false;
    WildcardFilter insensitive = filter(fsinfo, "r/A*/*.TXT");
    assertTrue(insensitive.getFilePatternSpec().getFilePattern("Y.*").match("y.log"));
    assertArrayEquals(new String[] { "x.txt" }, new File(path("r/a1")).list(insensitive));
    List<String> dirs = insensitive.getAllMatchingDirectories();
    dirs.sort(null);
    assertEquals(Arrays.asList(path("r/a1/*.TXT"), path("r/a2/*.TXT")), dirs);
  }
}
