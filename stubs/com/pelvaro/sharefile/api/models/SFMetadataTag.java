// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "MetadataTag" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import com.pelvaro.sharefile.api.e.b_2;
import java.util.ArrayList;

public class SFMetadataTag extends SFMetadata {

    @SerializedName("AllowUserInput")
    private Boolean allowUserInput;

    public Boolean getAllowUserInput() {
        return allowUserInput;
    }

    public void setAllowUserInput(Boolean value) {
        this.allowUserInput = value;
    }

    @SerializedName("ContentTypes")
    private ArrayList<String> contentTypes;

    public ArrayList<String> getContentTypes() {
        return contentTypes;
    }

    public void setContentTypes(ArrayList<String> value) {
        this.contentTypes = value;
    }

    @SerializedName("DateFormat")
    private String dateFormat;

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String value) {
        this.dateFormat = value;
    }

    @SerializedName("DecimalPlaces")
    private Integer decimalPlaces;

    public Integer getDecimalPlaces() {
        return decimalPlaces;
    }

    public void setDecimalPlaces(Integer value) {
        this.decimalPlaces = value;
    }

    @SerializedName("DefaultValue")
    private String defaultValue;

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String value) {
        this.defaultValue = value;
    }

    @SerializedName("FieldType")
    private b_2<SFMetadataTagType> fieldType;

    public b_2<SFMetadataTagType> getFieldType() {
        return fieldType;
    }

    public void setFieldType(b_2<SFMetadataTagType> value) {
        this.fieldType = value;
    }

    @SerializedName("InternalName")
    private String internalName;

    public String getInternalName() {
        return internalName;
    }

    public void setInternalName(String value) {
        this.internalName = value;
    }

    @SerializedName("IsHidden")
    private Boolean isHidden;

    public Boolean getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(Boolean value) {
        this.isHidden = value;
    }

    @SerializedName("IsPercentage")
    private Boolean isPercentage;

    public Boolean getIsPercentage() {
        return isPercentage;
    }

    public void setIsPercentage(Boolean value) {
        this.isPercentage = value;
    }

    @SerializedName("IsRequired")
    private Boolean isRequired;

    public Boolean getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(Boolean value) {
        this.isRequired = value;
    }

    @SerializedName("LocaleId")
    private Integer localeId;

    public Integer getLocaleId() {
        return localeId;
    }

    public void setLocaleId(Integer value) {
        this.localeId = value;
    }

    @SerializedName("MaxLength")
    private Integer maxLength;

    public Integer getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Integer value) {
        this.maxLength = value;
    }

    @SerializedName("MaximumValue")
    private String maximumValue;

    public String getMaximumValue() {
        return maximumValue;
    }

    public void setMaximumValue(String value) {
        this.maximumValue = value;
    }

    @SerializedName("MinimumValue")
    private String minimumValue;

    public String getMinimumValue() {
        return minimumValue;
    }

    public void setMinimumValue(String value) {
        this.minimumValue = value;
    }

    @SerializedName("Values")
    private ArrayList<String> values;

    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> value) {
        this.values = value;
    }

}
