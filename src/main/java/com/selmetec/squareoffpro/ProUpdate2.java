/*
 * Holds one update stage's type, file size and version for reading through getters, plus a product
 * id that this class only stores.
 */
package com.selmetec.squareoffpro;

public class ProUpdate2{
    String type;
    int fileSize;
    String version;
    int productId;

    public String getType() {
        return type;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getVersion() {
        return version;
    }

    public void setType(String type) {
        this.type = type;
    }
    public void setProductId(int id) {
        this.productId = id;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
