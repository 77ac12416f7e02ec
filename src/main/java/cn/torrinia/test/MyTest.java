/*
 * Runs FileAnalyzer once end to end: it indexes the D: drive, updates the index and searches for a
 * term with at most 100 hits. It then closes the analyzer before deleting the index files.
 */
package cn.torrinia.test;

import cn.torrinia.index.FileAnalyzer;

public class MyTest {
    public static void main(final String[] args) {
        final FileAnalyzer fileAnalyzer = new FileAnalyzer();
        fileAnalyzer.setCreateIndexDir("D:");
        fileAnalyzer.createIndex();
        fileAnalyzer.update();
        fileAnalyzer.searchIndex("中国", 100);
        try {
            fileAnalyzer.closeAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fileAnalyzer.deleteAllFilesOfDir();
    }
}
