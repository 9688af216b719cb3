/*
 * Pairs an id with a display value, plus two untyped extra slots. Equality and hashing use the id
 * alone, so hash-based collections treat entries with the same id as one, whatever their values.
 */
package hu.dalronor.model.apivo;

public class IdValueVO {

	public String id;
	public String value;
	
	public Object extra;
	public Object extra2;
	
	public IdValueVO(String id, String value) {
		this.id = id;
		this.value = value;
	}

	public IdValueVO(String id, String value, Object extra) {
		this.id = id;
		this.value = value;
		this.extra = extra;
	}
	
	public IdValueVO(String id, String value, Object extra, Object extra2) {
		this.id = id;
		this.value = value;
		this.extra = extra;
		this.extra2 = extra2;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	public Object getExtra() {
		return extra;
	}
	public void setExtra(Object extra) {
		this.extra = extra;
	}
	
	public Object getExtra2() {
		return extra2;
	}
	public void setExtra2(Object extra2) {
		this.extra2 = extra2;
	}

	/**
	 * Compares ids only, so value, extra and extra2 play no part. If this instance's id is null,
	 * comparing it with another distinct instance throws NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {

		if (this == o) {
			return true;
		}

		if (o instanceof IdValueVO) {
			return this.id.equals(((IdValueVO)o).getId());

		} else {
			return false;
		}
	}

	/**
	 * From id alone, as equals.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
	
	@Override
	public String toString() {
		
		// The platform line separator puts each field on its own line: the class name, then id,
		// value, extra and extra2, then the closing brace.
		final String NEW_LINE = System.getProperty("line.separator");

		String ret = this.getClass().getName() + " Object {" + NEW_LINE;
		ret += " id: " + getId() + NEW_LINE;
		ret += " value: " + getValue() + NEW_LINE;
		ret += " extra: " + getExtra() + NEW_LINE;
		ret += " extra2: " + getExtra2() + NEW_LINE;
		ret += "}";
		
		return ret;
	}
}
