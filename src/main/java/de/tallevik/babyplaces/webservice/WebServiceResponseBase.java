package de.tallevik.babyplaces.webservice;

/**
 * Envelope every BabyPlaces web-service call answers with: a status code (0 = success) and an
 * error text (null when there is none). Parsed by Gson from the keys "code" and "error"; the
 * public no-argument constructor is needed because failures are built with newInstance().
 */
public class WebServiceResponseBase {

	private int code;

	private String error;

	public WebServiceResponseBase() {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [code=" + code + ", error=" + error + "]";
	}
}
