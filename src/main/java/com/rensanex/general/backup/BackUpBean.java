/*
 * Describes one watched file: its source path, the path of its backup copy, and a dirty flag that
 * the observer sets on change and the backup thread clears before copying.
 */
package com.rensanex.general.backup;

public class BackUpBean {
    
    private String file;
    
    private String backUpFile;
    
    private boolean backUpFlag;

    public BackUpBean(String file, String backUpFile) {
        this.file = file;
        this.backUpFile = backUpFile;
        
        // A new entry starts clean, so nothing is copied until a change event or a missing backup.
        this.backUpFlag = false;
    }
 
    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getBackUpFile() {
        return backUpFile;
    }

    public void setBackUpFile(String backUpFile) {
        this.backUpFile = backUpFile;
    }

    public boolean isBackUpFlag() {
        return backUpFlag;
    }

    public void setBackUpFlag(boolean backUpFlag) {
        this.backUpFlag = backUpFlag;
    }

}
