/*
 * Holds a list of files for one grid section with a header text and footer flag, wrapping each
 * file with a selected flag.
 */
package com.pellarix.yoka;

import java.io.File;
import java.util.ArrayList;

public class GalleryGrid {

    /**
     * Created on the first addFile, so getCount and the getters throw until a file has been added.
     */
    ArrayList<FileGrid> listFile = null;

    public String strHeader = "";
    public boolean bFooter = false;

    public void addFile(File file) {
        if (listFile == null) {
            listFile = new ArrayList<FileGrid>();
        }
        listFile.add(new FileGrid(file));
    }

    public int getCount() {
        return listFile.size();
    }

    public FileGrid getItem(int position) {
        return listFile.get(position);
    }

    public File getFile(int position) {
        return listFile.get(position).fileUse;
    }
    
    public boolean IsSelected( int position)
    {
        return listFile.get(position).bSelected;
        
    }

    public class FileGrid {
        public File fileUse = null;
        /**
         * Starts false, and nothing in this class sets it to true.
         */
        public boolean bSelected = false;

        public FileGrid(File f) {
            fileUse = f;
            bSelected = false;
        }
    }
}
