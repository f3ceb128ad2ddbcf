/*
 * Adds POS-specific string fields, such as old and new terminal and serial numbers, to an IsEmri
 * work order. Each field has a plain getter and setter with no checks, and stays null until it is
 * set.
 */
package com.belriza;

/**
 * POS IsEmri class to compose all attributes of a POS IsEmri.
 */
public class PosIsEmri extends IsEmri {

	/**
	 * Fixed so instances written by serialization can be read back; changing it makes previously
	 * written data unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String eski_terminal_no;
	private String yeni_terminal_no;
	private String yeni_seri_no;
	private String pos_arizali;
	private String adaptor;
	private String gsm_no;
	private String eski_seri_no;

	/**
	 * Package-private, so only classes in com.belriza can build one, passing the base IsEmri to
	 * the superclass constructor; the POS fields start null.
	 */
	PosIsEmri(IsEmri is_emri) {
		super(is_emri);
	}
	
	public String getEski_terminal_no() {
		return eski_terminal_no;
	}
	
	public void setEski_terminal_no(String eski_terminal_no) {
		this.eski_terminal_no = eski_terminal_no;
	}
	
	public String getYeni_terminal_no() {
		return yeni_terminal_no;
	}
	
	public void setYeni_terminal_no(String yeni_terminal_no) {
		this.yeni_terminal_no = yeni_terminal_no;
	}
	
	public String getYeni_seri_no() {
		return yeni_seri_no;
	}
	
	public void setYeni_seri_no(String yeni_seri_no) {
		this.yeni_seri_no = yeni_seri_no;
	}
	
	public String getPos_arizali() {
		return pos_arizali;
	}
	
	public void setPos_arizali(String pos_arizali) {
		this.pos_arizali = pos_arizali;
	}
	
	public String getAdaptor() {
		return adaptor;
	}
	
	public void setAdaptor(String adaptor) {
		this.adaptor = adaptor;
	}
	
	public String getGsm_no() {
		return gsm_no;
	}
	
	public void setGsm_no(String gsm_no) {
		this.gsm_no = gsm_no;
	}
	
	public String getEski_seri_no() {
		return eski_seri_no;
	}

	public void setEski_seri_no(String eski_seri_no) {
		this.eski_seri_no = eski_seri_no;
	}

}
