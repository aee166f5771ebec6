package com.fenrinor.faxpro.pojo;

import java.io.File;

/**
 * One row of the My Files list: the file and a flag that shows the row's delete panel once.
 */
public class ListItemVo {
    private File mFile;
    private boolean flag = false;

    public File getmFile() {
        return mFile;
    }

    public void setmFile(File mFile) {
        this.mFile = mFile;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
