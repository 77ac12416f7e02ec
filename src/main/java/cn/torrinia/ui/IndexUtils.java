/*
 * Swing window that drives one shared FileAnalyzer. A directory field and buttons create, update
 * or delete the index, and a search field lists each hit's score and path together with the
 * elapsed time. The delete action closes the analyzer, removes its files and replaces it with a
 * new instance, so every handler reads the field afresh. The create button is disabled while an
 * index exists and is enabled again only after a successful delete.
 */
package cn.torrinia.ui;

import cn.torrinia.index.FileAnalyzer;
import cn.torrinia.pojo.FileMessage;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

public class IndexUtils extends JFrame {
    private JButton createButton;
    private JButton deleteButton;
    private JLabel dirLabel;
    private JTextField dirText;
    /**
     * When selected, searches go against the fileContent field instead of the analyzer's default
     * field.
     */
    private JRadioButton fileContent;
    private JLabel jLabel;
    /**
     * Gets a brand-new model on every search, so earlier results are discarded.
     */
    private JList<String> listText;
    private JScrollPane scrollPane;
    private JButton searchButton;
    private JLabel searchNameLabel;
    private JTextField searchText;
    private JLabel selectLabel;
    private JSeparator separator;
    /**
     * After each search, shows the hit count and the milliseconds spent in searchIndex.
     */
    private JLabel timeLabel;
    private JButton updateButton;
    /**
     * Not final: deleteButtonActionPerformed swaps in a fresh instance after deleting the index.
     */
    private FileAnalyzer fileAnalyzer;

    /**
     * The analyzer must be created before initComponents, which calls isIndexExists on it.
     */
    public IndexUtils() {
        this.fileAnalyzer = new FileAnalyzer();
        this.initComponents();
    }

    private void initComponents() {
        this.jLabel = new JLabel();
        this.fileContent = new JRadioButton();
        this.searchNameLabel = new JLabel();
        this.searchButton = new JButton();
        this.searchText = new JTextField();
        this.separator = new JSeparator();
        this.scrollPane = new JScrollPane();
        this.listText = new JList<String>();
        this.createButton = new JButton();
        this.updateButton = new JButton();
        this.deleteButton = new JButton();
        this.selectLabel = new JLabel();
        this.dirText = new JTextField();
        this.dirLabel = new JLabel();
        this.timeLabel = new JLabel();
        // An index left over from an earlier run keeps the create button disabled from the start.
        if (this.fileAnalyzer.isIndexExists()) {
            this.createButton.setEnabled(false);
        }
        this.jLabel.setText("jLabel1");
        // Closing the window ends the JVM directly, without calling closeAll on the analyzer.
        this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        this.setTitle("阿强版全文检索");
        this.fileContent.setText("是否按文件内容搜索");
        this.searchNameLabel.setFont(new Font("宋体", Font.PLAIN, 14));
        this.searchNameLabel.setText("*全文搜索");
        this.searchButton.setFont(new Font("宋体", Font.PLAIN, 14));
        this.searchButton.setText("搜索");
        // Each listener only forwards to a private handler. Handlers run on the event dispatch
        // thread, so no further UI events are processed until the analyzer call returns.
        this.searchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                IndexUtils.this.searchButtonActionPerformed(evt);
            }
        });
        this.scrollPane.setViewportView(this.listText);
        this.createButton.setText("初始化索引");
        this.createButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                IndexUtils.this.createButtonActionPerformed(evt);
            }
        });
        this.updateButton.setText("更新索引");
        this.updateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                IndexUtils.this.updateButtonActionPerformed(evt);
            }
        });
        this.deleteButton.setText("删除索引");
        this.deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                IndexUtils.this.deleteButtonActionPerformed(evt);
            }
        });
        this.selectLabel.setFont(new Font("宋体", Font.PLAIN, 14));
        this.selectLabel.setText("默认是按文件名字搜索");
        this.dirLabel.setFont(new Font("宋体", Font.PLAIN, 14));
        this.dirLabel.setText("搜索文件夹");
        this.timeLabel.setFont(new Font("宋体", Font.PLAIN, 14));
        this.timeLabel.setForeground(new Color(255, 0, 51));
        this.timeLabel.setText("消耗时间");
        // GroupLayout requires every component to appear in both the horizontal and the vertical
        // group, or it throws IllegalStateException at layout time. Add new components to both.
        final GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        // The separator and the scroll pane share one column; the scroll pane prefers 510 pixels
        // and may stretch. The search field is fixed at 362 pixels, with the search button to its
        // right and the update and delete buttons pushed to opposite ends of the same column.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addGap(5, 5, 5).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(this.separator).addComponent(this.scrollPane, GroupLayout.DEFAULT_SIZE, 510, Short.MAX_VALUE))).addGroup(layout.createSequentialGroup().addGap(46, 46, 46).addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(this.createButton).addGroup(layout.createSequentialGroup().addComponent(this.searchNameLabel, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addGroup(layout.createSequentialGroup().addComponent(this.dirLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.dirText).addGap(22, 22, 22)).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(this.updateButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.deleteButton)).addComponent(this.searchText, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 362, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.searchButton).addGap(8, 8, 8)))).addGap(0, 13, Short.MAX_VALUE)).addContainerGap(24, Short.MAX_VALUE)).addGroup(layout.createSequentialGroup().addGap(231, 231, 231).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.timeLabel).addGroup(layout.createSequentialGroup().addGap(10, 10, 10).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(this.fileContent, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.selectLabel, GroupLayout.DEFAULT_SIZE, 149, Short.MAX_VALUE)))).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Rows from top to bottom: the directory and create button, the search row, the time
        // label, the update, delete and radio button row, the hint label, the separator, and a
        // scroll pane fixed at 330 pixels high.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.dirText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.dirLabel).addComponent(this.createButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.searchNameLabel).addComponent(this.searchButton).addComponent(this.searchText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(3, 3, 3).addComponent(this.timeLabel).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.updateButton).addComponent(this.deleteButton).addComponent(this.fileContent)).addGap(18, 18, 18).addComponent(this.selectLabel, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE).addGap(6, 6, 6).addComponent(this.separator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(this.scrollPane, GroupLayout.PREFERRED_SIZE, 330, GroupLayout.PREFERRED_SIZE).addContainerGap(35, Short.MAX_VALUE)));
        // pack sizes the frame to the preferred sizes above, and it must precede
        // setLocationRelativeTo(null) so that centering uses the final size.
        this.pack();
        this.setLocationRelativeTo(null);
    }

    /**
     * Passes the directory text unchecked, so an empty field reaches setCreateIndexDir as "". The
     * button then stays disabled until a successful delete.
     */
    private void createButtonActionPerformed(final ActionEvent evt) {
        final String dir = this.dirText.getText();
        this.fileAnalyzer.setCreateIndexDir(dir);
        this.fileAnalyzer.createIndex();
        this.createButton.setEnabled(false);
    }

    /**
     * Sets the directory again before updating, because the text field may have changed since the
     * index was created.
     */
    private void updateButtonActionPerformed(final ActionEvent evt) {
        final String dir = this.dirText.getText();
        this.fileAnalyzer.setCreateIndexDir(dir);
        this.fileAnalyzer.update();
    }

    /**
     * If closeAll throws, the remaining steps are skipped: the files are not deleted, the create
     * button stays disabled and the old analyzer remains in use.
     */
    private void deleteButtonActionPerformed(final ActionEvent evt) {
        try {
            this.fileAnalyzer.closeAll();
            this.fileAnalyzer.deleteAllFilesOfDir();
            this.createButton.setEnabled(true);
            // A fresh analyzer lets a later create start over on the same window.
            this.fileAnalyzer = new FileAnalyzer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void searchButtonActionPerformed(final ActionEvent evt) {
        String context = this.searchText.getText();
        if (this.fileContent.isSelected()) {
            // For example, "中国" with the box checked becomes "fileContent:中国"; unchecked, the text
            // is passed as typed.
            context = "fileContent:" + context;
        }
        // The timing covers only the searchIndex call, not building the list.
        final long start = System.currentTimeMillis();
        // At most 10000 hits are requested.
        final List<FileMessage> list = this.fileAnalyzer.searchIndex(context, 10000);
        final long end = System.currentTimeMillis() - start;
        // Copies the results into a fixed array of "得分:<score>--><path>" strings, which the
        // anonymous model below captures.
        final String[] strings = new String[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            strings[i] = "得分:" + list.get(i).getScore() + "-->" + list.get(i).getFilePath();
        }
        this.listText.setModel(new AbstractListModel<String>() {
            @Override
            public int getSize() {
                return strings.length;
            }

            @Override
            public String getElementAt(final int i) {
                return strings[i];
            }
        });
        // For example, 3 hits found in 12 ms display "一共找到3个并且耗时:12毫秒！".
        this.timeLabel.setText("一共找到" + list.size() + "个并且耗时:" + end + "毫秒！");
    }

    /**
     * Uses the Nimbus look and feel if it is installed, otherwise the default one. Any failure
     * while setting it is logged, and startup continues.
     */
    public static void main(final String[] args) {
        try {
            // The loop stops at the first look and feel named Nimbus.
            for (final UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(IndexUtils.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(IndexUtils.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(IndexUtils.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(IndexUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Builds and shows the frame on the event dispatch thread, as Swing requires.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new IndexUtils().setVisible(true);
            }
        });
    }
}
