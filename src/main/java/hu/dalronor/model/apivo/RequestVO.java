package hu.dalronor.model.apivo;

/**
 * Base of the JSON API requests. Gson writes the subclass fields (the "params" payload) first and
 * then these, giving {"params":{...},"cmd":"<controller>.<method>","jsonrpc":"2.0","id":<unix s>}.
 */
public class RequestVO {

	private String cmd;
	private final String jsonrpc = "2.0";
	/**
	 * Creation time in Unix seconds.
	 */
	private final long id = System.currentTimeMillis() / 1000;

	/**
	 * Not sent. A cacheable reply is kept under the method name by ProfJsonApiDownloader.
	 */
	private transient boolean cacheable = false;

	public String getMethod() {
		return cmd;
	}

	public void setMethod(String method) {
		this.cmd = method;
	}

	public boolean isCacheable() {
		return cacheable;
	}

	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}
}
