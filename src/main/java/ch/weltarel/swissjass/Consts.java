package ch.weltarel.swissjass;

/**
 * Fixed values of the app: the salt of the preference obfuscator and the address of the online
 * game server, which the online check replaces with the one it downloads.
 */
public class Consts {
	public static final byte[] SALT = new byte[] { 46, -65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113, -11, 32, -64, 89 };
	public static String SFS_IP = Config.ip;
}
