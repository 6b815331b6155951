/*
 * Stores every save slot together in one AES-encrypted file on external storage. writeToSlot
 * rereads the other slots, serializes all SLOTS maps in slot order, encrypts the bytes through
 * crypt and overwrites the file. readFromSlot decrypts the whole file and skips earlier objects to
 * reach the requested slot. Because each write rewrites the whole file, backups must run one at a
 * time. refresh and setup report to the delegate on the GL thread through queueEvent.
 */
package com.zf.cloudstorage;

import android.opengl.GLSurfaceView;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ZFileStorage extends ZCloudStorage
{
	private String TAG = "ZFileStorage";
	/**
	 * The same key encrypts and decrypts, and a file that fails to decrypt or deserialize makes
	 * readFromSlot return null.
	 */
	byte[] key = new byte[32];
	
	public ZFileStorage(GLSurfaceView view, ZCloudStorageDelegate client)
	{
		super(view, client);
		// Placeholder 32-byte AES key
		key = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	}

	/**
	 * Pushes in through the cipher one block at a time and writes all output, including the final
	 * block from doFinal, to out; neither stream is closed. With a 16-byte block and 40 input
	 * bytes, two update calls take 32 bytes, the third read returns 8, and doFinal handles those
	 * 8.
	 */
	public static void crypt(InputStream in,OutputStream out, Cipher cipher) throws IOException,GeneralSecurityException
	{
		int blockSize = cipher.getBlockSize();
		byte[] inputBuffer = new byte[blockSize];
		// Sized by getOutputSize so one update's output always fits.
		byte[] outputBuffer = new byte[cipher.getOutputSize(blockSize)];
		int noBytesRead = 0;
		int noBytesProcessed = 0;
		boolean running = true;

		while(running)
		{
			noBytesRead = in.read(inputBuffer);
			if(noBytesRead == blockSize)
			{
				noBytesProcessed = cipher.update(inputBuffer,0,blockSize,outputBuffer);
				out.write(outputBuffer,0,noBytesProcessed);
			}
			else
			{
				running = false;
			}
		}

		// A read of -1 or 0 leaves no leftover bytes, so doFinal only completes the cipher's final
		// output.
		if(noBytesRead > 0)
		{
			outputBuffer = cipher.doFinal(inputBuffer,0,noBytesRead);
		}
		else
		{
			outputBuffer = cipher.doFinal();
		}

		out.write(outputBuffer,0,outputBuffer.length);
	}

	@Override
	public String getMetaData()
	{
		File local = remoteSave();
		String res = null;
		if(local != null)
		{
			// Format is "1;" or "0;" followed by the file path, depending on whether the file
			// exists; it is null when external storage isn't mounted.
			res = ((local.exists() ? "1" : "0") + ";" + local.toString());
		}
		return res;
	}
	
	public boolean isAvailable()
	{
		return true;
	}
	
	@Override
	protected Map<String, Object> readFromSlot(int slot)
	{
		File local = remoteSave();
		Map<String, Object> ret = null;
		if(local != null)
		{
			try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(local)))
			{ 
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Plain "AES" uses the provider's default mode and padding, which must match the
				// cipher in writeToSlot.
				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
				// The whole file is decrypted into memory before deserializing.
				crypt(in,out,cipher);
				
				// The file lies in shared storage: only the maps and plain values a save holds are read.
				ObjectInputStream o = new ObjectInputStream(new ByteArrayInputStream(out.toByteArray()))
				{
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
					{
						// Allows only the listed map types, String and boxed values, and primitive
						// arrays such as [B for byte[]; any other class aborts the read, so the
						// slot reads as null.
						if (!desc.getName().matches("java\\.util\\.(Hash|LinkedHash|Tree)Map|java\\.lang\\.(String|Boolean|Number|Byte|Short|Integer|Long|Float|Double|Character)|\\[[BZSICJFD]"))
						{
							throw new InvalidClassException(desc.getName(), "not save data");
						}
						return super.resolveClass(desc);
					}
				};
				out.close();
				// Slots are stored as consecutive objects, so reaching slot 1 means reading and
				// discarding slot 0 first.
				for(int i = 0;i<slot;i++)
				{
					o.readObject();
				}
				// Any failure, such as a missing or short file or a non-map object, leaves ret
				// null.
				ret = (Map<String, Object>) o.readObject();
				o.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				ret = null;
			}
		}
		return ret;
	}

	@Override
	public void refresh(final int id)
	{
		view.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				// Always reports the refresh as done with loggedin true.
				delegate.onRefreshed(id, true);
			}
		});
	}
	
	public File remoteSave()
	{
		File local = null;
		// Returns null unless external storage is mounted, and every caller treats null as no
		// storage; it also creates the CATS directory without checking whether mkdirs succeeded.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File dir = new File(Environment.getExternalStorageDirectory(), "CATS");
			dir.mkdirs();
			local = new File(dir, "CATS.zsf");
		}
		return local;
	}
	
	@Override
	public void setup()
	{
		final File local = remoteSave();
		// Only an existing file triggers cloudDataChanged, telling the client that saved data can
		// be restored.
		if(local != null && local.exists())
		{
			view.queueEvent(new Runnable()
			{
				@Override
				public void run()
				{
					delegate.cloudDataChanged();
				}
			});
		}
	}

	@Override
	protected boolean writeToSlot(int slot, Map<String, Object> data)
	{
		File remote = remoteSave();
		boolean ret = false;
		if(remote != null)
		{
			try
			{
				// Fills every slot: the given map at its own index, the others reread from the
				// current file so they are kept, and empty TreeMaps where a slot can't be read, as
				// on the first write when no file exists.
				Object[] oout = new Object[SLOTS];
				oout[slot] = data;
				
				for(int i = 0;i<SLOTS;i++)
				{
					if(i!=slot)
					{
						// Each call decrypts the whole file again.
						oout[i] = readFromSlot(i);
					}
					if(oout[i] == null)
					{
						oout[i] = new TreeMap<String, Object>();
					}
				}

				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				ObjectOutputStream o = new ObjectOutputStream(outStream);
				for(Object odata : oout)
				{
					o.writeObject(odata);
				}

				ByteArrayInputStream in = new ByteArrayInputStream(outStream.toByteArray());
				// FileOutputStream truncates the file, which is safe here only because the other
				// slots were already read above.
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(remote));
				try
				{
					Cipher cipher = Cipher.getInstance("AES");
					cipher.init(Cipher.ENCRYPT_MODE,new SecretKeySpec(key,"AES"));
					
					crypt(in,out,cipher);
				}
				finally
				{
					out.close();
				}
				
				o.close();
				in.close();
				ret = true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				ret = false;
			}
		}
		return ret;
	}
}
