package mobi.cylerix.appdal.model.foursquare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model; each SerializedName string must match the JSON key, while the Java field names can
 * change freely.
 */
public class Meta {

    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("errorDetail")
    @Expose
    private String errorDetail;
    @SerializedName("errorType")
    @Expose
    private String errorType;
    @SerializedName("requestId")
    @Expose
    private String requestId;

    /**
     * @return The code
     */
    public Integer getCode() {
        return code;
    }

    /**
     * @return The errorDetail
     */
    public String getErrorDetail() {
        return errorDetail;
    }

    /**
     * @return The errorType
     */
    public String getErrorType() {
        return errorType;
    }

    /**
     * @return The requestId
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     * @param code The code
     */
    public void setCode(Integer code) {
        this.code = code;
    }

    /**
     * @param errorDetail The errorDetail
     */
    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    /**
     * @param errorType The errorType
     */
    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    /**
     * @param requestId The requestId
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
