/*
 * Wraps a SADK crypto session to encrypt, decrypt, sign and verify strings. Public keys come from
 * X.509 certificate files and private keys from password-protected PFX files. The constructor
 * initializes the software device and opens the single session that every instance method passes
 * to the library, so an instance must be built before any operation. Each operation has an
 * overload taking a file path, which reads the key on every call, and one taking a key object,
 * which the static loaders can supply once for reuse. Input text is encoded as UTF-8 before
 * processing.
 */
package com.vallevan.m2.sdk.util;

import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.lib.crypto.JCrypto;
import cfca.sadk.lib.crypto.Session;
import cfca.sadk.util.EncryptUtil;
import cfca.sadk.util.KeyUtil;
import cfca.sadk.util.Signature;
import cfca.sadk.x509.certificate.X509Cert;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.PrivateKey;
import java.security.PublicKey;

@SuppressWarnings("all")
public class MerchantSignUtil {
	final String deviceName = "JSOFT_LIB"; 				//定义JSOFT_LIB加密设备
	final String signAlg = "sha1WithRSAEncryption";		//签名算法
	/**
	 * The same RC4 mechanism is handed to EncryptUtil for both encrypt and decrypt, so the two
	 * directions stay matched.
	 */
	final Mechanism mechanism = new Mechanism("RC4");	//RC4加解密使用的Mechanism
	Session session;
	
	public MerchantSignUtil() {
		// Device setup and session opening happen once per instance. On PKIException the trace is
		// printed and session stays null, and that null session is then passed to every later
		// library call.
		if (null == session ) {
			try {
				// 初始化设备并获得连接
				JCrypto.getInstance().initialize(deviceName, null);
				session = JCrypto.getInstance().openSession(deviceName);
			} catch (PKIException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *@Title: getPublicKey
	 *@param publicKeyPath 公钥证书路径
	 **/
	public static PublicKey getPublicKey(String publicKeyPath) {
		// Returns null rather than throwing if the certificate cannot be read from the path or its
		// public key cannot be extracted. Callers must check the result before passing it to the
		// key-object overloads.
		X509Cert cert = null;
		try {
			cert = new X509Cert(publicKeyPath);
		} catch (PKIException e) {
			e.printStackTrace();
			return null;
		}
		PublicKey pubKey = null;
		try {
			pubKey = cert.getPublicKey();
		} catch (PKIException e) {
			e.printStackTrace();
			return null;
		}
		return pubKey;
	}

	
	/**
	*@Title: getPrivateKey
	*@param privateKeyPath 私钥文件路径
	*@param privateKeyPsw 私钥文件密钥
	**/
	public static PrivateKey getPrivateKey(String privateKeyPath, String privateKeyPsw) {
		PrivateKey priKey = null;
		
		try {
			// Opens the PFX file with the given password. A wrong password or unreadable file
			// surfaces as PKIException, which is printed and turned into null.
			priKey = KeyUtil.getPrivateKeyFromPFX(privateKeyPath, privateKeyPsw);
		} catch (PKIException e) {
			e.printStackTrace();
			return null;
		}
		return priKey;
	}

	/**
	*@Title: encrypt
	*@param publicKeyPath 公钥证书路径
	*@param data 待加密字符串
	*@throws :PKIException 不能定位公钥证书路径
	*@throws :UnsupportedEncodingException 待加密字符串无法转换为UTF8格式 
	**/
	public String encrypt(String publicKeyPath, String data) throws PKIException, UnsupportedEncodingException {
		// The certificate is parsed again on every call. The encrypted bytes the library returns
		// are turned into a String with the platform default charset.
		X509Cert cert = new X509Cert(publicKeyPath);
		PublicKey pubKey = cert.getPublicKey();
		byte[] base64Bytes = EncryptUtil.encrypt(mechanism, pubKey, data.getBytes("UTF8"), session);
		return new String(base64Bytes);
	}
	
	public String encrypt(PublicKey publicKey, String data) throws PKIException, UnsupportedEncodingException {
		byte[] base64Bytes = EncryptUtil.encrypt(mechanism, publicKey, data.getBytes("UTF8"), session);
		return new String(base64Bytes);
	}

	/**
	*@Title: decrypt
	*@param publicKeyPath 公钥证书路径
	*@param data 待解密字符串
	*@throws : PKIException 不能定位公钥证书路径
	*@throws : IOException 待解密字符串转换为UTF8格式异常
	**/
	public String decrypt(String publicKeyPath, String data) throws PKIException, IOException {
		X509Cert cert = new X509Cert(publicKeyPath);
		PublicKey pubKey = cert.getPublicKey();

		// Restores "+" characters that URL form decoding turns into spaces, so "ab c=" becomes
		// "ab+c=" before it reaches the library as UTF-8 bytes.
		data = data.replaceAll(" ", "+"); 

		byte[] decryptText = EncryptUtil.decrypt(mechanism, pubKey, data.getBytes("UTF8"), session);
		// The decrypted bytes are decoded as UTF-8, matching the UTF-8 encoding that encrypt
		// applies to its input.
		return new String(decryptText, "UTF8");
	}
	
	public String decrypt(PublicKey pubKey, String data) throws PKIException, IOException {

		data = data.replaceAll(" ", "+"); 

		byte[] decryptText = EncryptUtil.decrypt(mechanism, pubKey, data.getBytes("UTF8"), session);
		return new String(decryptText, "UTF8");
	}

	/**
	*@Title: sign
	*@param privateKeyPath 私钥文件路径
	*@param sourceDataStr 待签名字符串
	*@param privateKeyPsw 私钥文件密钥
	*@throws : IOException：读取私钥目录异常
	*@throws : PKIException：不能定位私钥路径
	**/
	public String sign(String privateKeyPath, String sourceDataStr, String privateKeyPsw) throws IOException, PKIException {
		// Reads and opens the PFX on every call, then signs the UTF-8 bytes with
		// sha1WithRSAEncryption. The library's signed output is turned into a String with the
		// default charset.
		byte[] sourceData = sourceDataStr.getBytes("UTF8");
		PrivateKey priKey = KeyUtil.getPrivateKeyFromPFX(privateKeyPath, privateKeyPsw);
		Signature util = new Signature();
		byte[] base64P1SignedData = util.p1SignMessage(signAlg, sourceData, priKey, session);
		return new String(base64P1SignedData);
	}

	public String sign(PrivateKey privateKey, String sourceDataStr) throws IOException, PKIException {
		byte[] sourceData = sourceDataStr.getBytes("UTF8");
		Signature util = new Signature();
		byte[] base64P1SignedData = util.p1SignMessage(signAlg, sourceData, privateKey, session);
		return new String(base64P1SignedData);
	}

	/**
	*@Title: verifySign
	*@param publicKeyPath 公钥证书路径
	*@param sourceDataStr 待签名字符串
	*@param base64P1SignedDataStr 待验证签名串
	*@throws :UnsupportedEncodingException ：待签名字符串无法转化为UTF8格式
	*@throws : PKIException：不能定位公钥路径 
	**/
	public boolean verifySign(String publicKeyPath, String sourceDataStr, String base64P1SignedDataStr) throws UnsupportedEncodingException, PKIException {
		//将签名串中的空格还原为“+”号
		base64P1SignedDataStr = base64P1SignedDataStr.replaceAll(" ", "+");
		// The source text must be encoded exactly as sign encoded it, as UTF-8, or verification
		// fails. The library returns true only when the signature matches this key and data.
		byte[] sourceData = sourceDataStr.getBytes("UTF8");
		byte[] base64P1SignedData = base64P1SignedDataStr.getBytes("UTF-8");
		X509Cert cert = new X509Cert(publicKeyPath);
		PublicKey pubKey = cert.getPublicKey();
		Signature util = new Signature();
		boolean verifyResult = util.p1VerifyMessage(signAlg, sourceData, base64P1SignedData, pubKey, session);
		return verifyResult;
	}

	public boolean verifySign(PublicKey publicKey, String sourceDataStr, String base64P1SignedDataStr) throws UnsupportedEncodingException, PKIException {
		base64P1SignedDataStr = base64P1SignedDataStr.replaceAll(" ", "+");
		byte[] sourceData = sourceDataStr.getBytes("UTF8");
		byte[] base64P1SignedData = base64P1SignedDataStr.getBytes("UTF-8");
		Signature util = new Signature();
		boolean verifyResult = util.p1VerifyMessage(signAlg, sourceData, base64P1SignedData, publicKey, session);
		return verifyResult;
	}
	
}
