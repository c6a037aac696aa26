/*
 * Serializable holder for one selectable filter option, carrying its label, code, value, checked
 * state and list position, with plain getters and setters and no logic.
 */
package unnamed;

import java.io.Serializable;

public class ChatFilter implements Serializable {
	private String label;
	private String code;
	private String value;
	private boolean checked;
	private int position;
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
