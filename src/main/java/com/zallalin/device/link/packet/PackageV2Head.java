/*
 * Models the TLV-encoded head carried in each TlvPacketChannel frame. parseFromBytes decodes
 * received head bytes with TlvSerializer and copies the known fields into this object. serialize
 * does the reverse, building a field map from the non-null values and encoding it. Both directions
 * use matching rules for each field: the version as a decimal string, the project name with an
 * empty encoding name, the project code and product name as ASCII, the random seed as raw bytes
 * and the cipher key version as BCD digits. Each direction logs the raw bytes, the TLV view and
 * the object at debug level.
 */
package com.zallalin.device.link.packet;

import android.util.Log;

import com.zallalin.device.bluetooth2.DeviceException;
import com.zallalin.device.bluetooth2.ErrorType;
import com.zallalin.device.protocol.Field;
import com.zallalin.device.protocol.FieldIdsInitiative;
import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.device.protocol.TlvSerializer;
import com.zallalin.sdk.Converter;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;

/**
 * TLV协议消息头类。
 */
class PackageV2Head {

    /**
     * Always written by serialize. parseFromBytes sets it to 0 when the head carries no encryption
     * field.
     */
    private byte encryptMethod;

    private String projectName;

    private String projectCode;

    private String productName;

    private byte[] randomSeed;

    /**
     * Held as a digit string and converted from and to bytes with Converter's BCD helpers.
     */
    private String cipherKeyVersion;

    /**
     * After a reply is decoded, TlvPacketChannel.transceive compares this with the channel version
     * and fails the exchange on a mismatch.
     */
    private int version;

    final TlvPacketChannel owner;

    PackageV2Head(final TlvPacketChannel owner) {
        super();
        this.owner = owner;
    }

    public String getCipherKeyVersion() {
        return cipherKeyVersion;
    }

    public void setEncryptMethod(byte encryptMethod) {
        this.encryptMethod = encryptMethod;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setCipherKeyVersion(String cipherKeyVersion) {
        this.cipherKeyVersion = cipherKeyVersion;
    }

    /**
     * Requires a PROTOCOL_VERSION field whose string is a decimal integer. If the field is absent,
     * the map lookup gives null and the call throws a NullPointerException; a non-numeric value
     * throws NumberFormatException. An absent optional field leaves the current value, which is
     * null on the fresh head that TlvPacketChannel.decode creates.
     */
    public void parseFromBytes(byte[] head) {
        Log.d(this.getClass().getSimpleName(), MessageFormat.format("Uplink data for [{0}]：{1}", getClass().getSimpleName(), Converter
                .bytesToHexString(head)));
        HashMap<Integer, Field> fields = TlvSerializer.deserialize(head);
        // For example, a version field holding "1" gives version 1, the inverse of String.valueOf
        // in serialize.
        setVersion(Integer.valueOf(fields.get(FieldIdsInitiative.PROTOCOL_VERSION).getStringValue()));
        Field encryptField = fields.get(FieldIdsInitiative.ENCRYPT_METHOD);
        if (encryptField != null) {
            setEncryptMethod(encryptField.getByteValue());
        } else {
            setEncryptMethod((byte) 0);
        }
        Field projectNameField = fields.get(FieldIdsInitiative.PROJECT_NAME);
        if (projectNameField != null) {
            // Reads with the same empty encoding name that serialize writes this field with.
            setProjectName(projectNameField.setEncoding("").getStringValue());
        }
        Field projectCodeField = fields.get(FieldIdsInitiative.PROJECT_CODE);
        if (projectCodeField != null) {
            setProjectCode(projectCodeField.setEncoding("ASCII").getStringValue());
        }
        Field productNameField = fields.get(FieldIdsInitiative.PRODUCT_NAME);
        if (productNameField != null) {
            setProductName(productNameField.setEncoding("ASCII").getStringValue());
        }
        Field randomSeedField = fields.get(FieldIdsInitiative.RANDOM_SEED);
        if (randomSeedField != null) {
            setRandomSeed(randomSeedField.getBytes());
        }
        Field cipherKeyVersionField = fields.get(FieldIdsInitiative.CIPHER_KEY_VERSION);
        if (cipherKeyVersionField != null) {
            setCipherKeyVersion(Converter.bytesToBcdString(cipherKeyVersionField.getBytes()));
        }
        Log.d(this.getClass().getSimpleName(), MessageFormat.format("Uplink TLV data for [{0}]：{1}", getClass().getSimpleName(), TlvSerializer
                .format(fields)));
        logObject();
    }

    public byte getEncryptMethod() {
        return encryptMethod;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRandomSeed(byte[] randomSeed) {
        this.randomSeed = randomSeed;
    }

    public String getProductName() {
        return productName;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectName() {
        return projectName;
    }

    public byte[] getRandomSeed() {
        return randomSeed;
    }

    public int getVersion() {
        return version;
    }

    protected void logObject() {
        Log.d(this.getClass().getSimpleName(), MessageFormat.format("Downlink object for [{0}]: {1}", this.getClass().getSimpleName(), this));
    }

    /**
     * Version and encryption method are always written; every other field is written only when it
     * is non-null. So an empty string, such as the product name from TlvPacketChannel.request,
     * still produces a field, while a null random seed produces none. An IOException from the
     * serializer becomes a DeviceException of type Data.
     */
    public byte[] serialize() throws DeviceException {
        logObject();
        HashMap<Integer, Field> fields = new HashMap<>();
        Field verField = new FieldImpl();
        verField.setStringValue(String.valueOf(getVersion()));
        fields.put(FieldIdsInitiative.PROTOCOL_VERSION, verField);
        Field encryptionMethod = new FieldImpl();
        encryptionMethod.setByteValue(getEncryptMethod());
        fields.put(FieldIdsInitiative.ENCRYPT_METHOD, encryptionMethod);
        if (getProjectName() != null) {
            Field projectName = new FieldImpl();
            projectName.setEncoding("");
            projectName.setStringValue(getProjectName());
            fields.put(FieldIdsInitiative.PROJECT_NAME, projectName);
        }
        if (getProjectCode() != null) {
            Field projectCode = new FieldImpl();
            projectCode.setEncoding("ASCII");
            projectCode.setStringValue(getProjectCode());
            fields.put(FieldIdsInitiative.PROJECT_CODE, projectCode);
        }
        if (getProductName() != null) {
            Field productName = new FieldImpl();
            productName.setEncoding("ASCII");
            productName.setStringValue(getProductName());
            fields.put(FieldIdsInitiative.PRODUCT_NAME, productName);
        }
        if (getRandomSeed() != null) {
            Field randomSeed = new FieldImpl();
            randomSeed.setBytes(getRandomSeed());
            fields.put(FieldIdsInitiative.RANDOM_SEED, randomSeed);
        }
        if (getCipherKeyVersion() != null) {
            byte[] cipherKeyVersionBytes = Converter.bcdStringToBytes(getCipherKeyVersion());
            Field cipherKeyVersion = new FieldImpl();
            cipherKeyVersion.setBytes(cipherKeyVersionBytes);
            fields.put(FieldIdsInitiative.CIPHER_KEY_VERSION, cipherKeyVersion);
        }
        Log.d(this.getClass().getSimpleName(), MessageFormat.format("Downlink TLV data for [{0}]:{1}", getClass().getSimpleName(), TlvSerializer
                .format(fields)));
        try {
            byte[] head = TlvSerializer.serialize(fields);
            Log.d(this.getClass().getSimpleName(), MessageFormat.format("Downlink data for [{0}]: ({1} bytes) {2}", getClass().getSimpleName(), head.length, Converter
                    .bytesToHexString(head)));
            return head;
        } catch (IOException e) {
            throw new DeviceException(ErrorType.Data, e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        // The encryption method is cast to int so it prints as a number, and the random seed
        // prints as null when absent.
        return "PackageV2Head [cipherKeyVersion=" + cipherKeyVersion + ", encryptMethod=" + (int) encryptMethod + ", productName=" + productName
                + ", projectCode=" + projectCode + ", projectName=" + projectName + ", randomSeed=" + Arrays.toString(randomSeed) + ", version="
                + version + "]";
    }

}
