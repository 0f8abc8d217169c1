/*
 * Carries one piece of a file transfer: a serial number for the file, the file length, pack count
 * and current pack number, a byte array with an offset and pack length, a file type and a path.
 * Instances are made through the nested Builder, whose values the private constructor copies in
 * through the public setters. Every field stays mutable afterwards, and reset returns an instance
 * to the all-zero, null state that an untouched Builder produces.
 */
package com.rensanex.general.upload;

public class FileDataBean {
        /**
         * UploadFileManager.nextFile removes the current file only when the serial number it
         * receives equals this value.
         */
        private int fileSerialNO;
        private int fileLen;
        private int totalPack;
        private int currentPackNO;
        /**
         * Held by reference: the setter and the Builder store the caller's array without copying
         * it, so later changes to that array show through getData.
         */
        private byte[] data;
        private int offset;
        private int packLen;
        private int fileType;
        private String path;

        /**
         * Private, so Builder.build is the only way to create an instance. Each Builder field is
         * copied as is, and any field the caller never set stays at 0 or null.
         */
        private FileDataBean(Builder builder) {
            setFileSerialNO(builder.fileSerialNO);
            setFileLen(builder.fileLen);
            setTotalPack(builder.totalPack);
            setCurrentPackNO(builder.currentPackNO);
            setData(builder.data);
            setOffset(builder.offset);
            setPackLen(builder.packLen);
            setFileType(builder.fileType);
            setPath(builder.path);
        }

        public int getFileSerialNO() {
            return fileSerialNO;
        }

        public int getFileLen() {
            return fileLen;
        }

        public int getTotalPack() {
            return totalPack;
        }

        public int getCurrentPackNO() {
            return currentPackNO;
        }

        public byte[] getData() {
            return data;
        }

        public int getOffset() {
            return offset;
        }

        public int getPackLen() {
            return packLen;
        }

        public int getFileType() {
            return fileType;
        }

        public String getPath() {
            return path;
        }

        public void setFileSerialNO(int fileSerialNO) {
            this.fileSerialNO = fileSerialNO;
        }

        public void setFileLen(int fileLen) {
            this.fileLen = fileLen;
        }

        public void setTotalPack(int totalPack) {
            this.totalPack = totalPack;
        }

        public void setCurrentPackNO(int currentPackNO) {
            this.currentPackNO = currentPackNO;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setPackLen(int packLen) {
            this.packLen = packLen;
        }

        public void setFileType(int fileType) {
            this.fileType = fileType;
        }

        public void setPath(String path) {
            this.path = path;
        }
        /**
         * Clears every field to the Java defaults, which are the same values an instance built
         * from an untouched Builder holds, and drops the reference to the data array.
         */
        public void reset(){
            fileSerialNO = 0;
            fileLen = 0;
            totalPack = 0;
            currentPackNO = 0;
            data = null;
            offset = 0;
            packLen = 0;
            fileType = 0;
            path =   null;
        }

        /**
         * Each setter returns the Builder so calls can be chained before build. A Builder can be
         * reused, and each build call yields a new instance that shares the same data array
         * reference.
         */
        public static final class Builder {
            private int fileSerialNO;
            private int fileLen;
            private int totalPack;
            private int currentPackNO;
            private byte[] data;
            private int offset;
            private int packLen;
            private int fileType;
            private String path;

            public Builder() {
            }

            public Builder setFileSerialNO(int fileSerialNO) {
                this.fileSerialNO = fileSerialNO;
                return this;
            }

            public Builder setFileLen(int fileLen) {
                this.fileLen = fileLen;
                return this;
            }

            public Builder setTotalPack(int totalPack) {
                this.totalPack = totalPack;
                return this;
            }

            public Builder setCurrentPackNO(int currentPackNO) {
                this.currentPackNO = currentPackNO;
                return this;
            }

            public Builder setData(byte[] data) {
                this.data = data;
                return this;
            }

            public Builder setOffset(int offset) {
                this.offset = offset;
                return this;
            }

            public Builder setPackLen(int packLen) {
                this.packLen = packLen;
                return this;
            }

            public Builder setFileType(int fileType) {
                this.fileType = fileType;
                return this;
            }

            public Builder setPath(String path) {
                this.path = path;
                return this;
            }

            public FileDataBean build() {
                return new FileDataBean(this);
            }
        }
    }
