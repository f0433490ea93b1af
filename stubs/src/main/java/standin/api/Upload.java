package standin.api;

/** Part of the stand-in API server (see ApiServer): one file part of a multipart/form-data request. */
public class Upload {
	/** the form field name, the file name the client gave, the part's Content-Type (may be null) */
	public String field, filename, contentType;
	public byte[] data;

	@Override
	public String toString() {
		return field + ":" + filename + "(" + (data == null ? 0 : data.length) + " bytes)";
	}
}
