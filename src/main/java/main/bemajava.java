/*
 * Declares the native functions that JNA binds by name in the loaded printer library; each returns
 * an int that the panel shows as is.
 */
package main;

import com.sun.jna.Library;

public interface bemajava extends Library{
    public int Get23();
 	public int ConfiguraModeloImpressora(int modelo);
 	public int IniciaPorta(String porta);
 	public int FechaPorta();
 	public int AcionaGuilhotina(int modo);
 	public int BematechTX(String InformacaoEnviada);
 	public int ImprimeCodigoQRCODE(int ECL,int Size,int CodeType,int QRCodeVersion,int EncodingModes,String Code);
 	/**
 	 * The length is passed separately, so it must match the bytes meant to be sent.
 	 */
 	public int ComandoTX(byte[] BufTrans, int TamBufTrans);
 	public int FormataTX(String BufTrans,int Negrito, int Italico, int Sublinhado , int Expandido, int Autenticar);
 	public int Le_Status();
 	public int Le_Status_Gaveta();
}
