package es.zalvetro;

/**
 * Clase con las constantes necesarias en la gestión del proyecto.
 * 
 */
public class Consts {
	public static final int requestCode = 1001;
	/**
	 * Compile-time constant, so code guarded by it is fixed at build time.
	 */
	public static final boolean DEBUG=true;
	public static final String P_TEMPLATES ="templates";
}
