package crypto2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.PrivateKey;

import keyfactory.PrivateKeyFactory;
import keyfactory.PrivateKeyInfoEncoder;
import keyinfo.EncodedSequence;
import keyutil.KeyComparisons;
import keyparams.KeyParameters;

import org.bouncycastle.asn1.p_2;

/**
 * Holds an NH private key. Both fields are transient, so serialization stores only the PKCS#8
 * encoding, and the fields are rebuilt from it when the object is read back.
 */
public class EncodedPrivateKey implements Key,PrivateKey
{
    private transient KeyParameters      privateKey;
    private transient p_2 algorithmIdentifier;

    public EncodedPrivateKey(
        EncodedSequence sequence)
        throws IOException
    {
        loadFrom(sequence);
    }

    /**
     * Sets both fields from one decoded sequence, so the constructor and deserialization fill the
     * key in the same way.
     */
    private void loadFrom(EncodedSequence s)
        throws IOException
    {
        algorithmIdentifier = s.getAlgorithmIdentifier();
        privateKey = (KeyParameters)PrivateKeyFactory.createKey(s);
    }

    private void readObject(
        ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        // The order here must match writeObject: the default fields first, then one byte array.
        in.defaultReadObject();

        byte[] enc = (byte[])in.readObject();

        loadFrom(EncodedSequence.getInstance(enc));
    }

    private void writeObject(
        ObjectOutputStream out)
        throws IOException
    {
        // Writes the encoded key as a single object after the default fields. readObject reads
        // them back in the same order.
        out.defaultWriteObject();

        out.writeObject(this.getEncoded());
    }

    /**
     * return true if obj represents the same NH private key that this object
     * does.
     *
     * @return true on equality, false otherwise.
     */
    @Override
    public boolean equals(Object o)
    {
        // A null argument also fails this check, so equals(null) returns false.
        if (!(o instanceof EncodedPrivateKey))
        {
            return false;
        }

        EncodedPrivateKey other = (EncodedPrivateKey)o;

        // Only the key data is compared. Two keys with different algorithm identifiers but the
        // same key data are equal.
        return KeyComparisons.areEqual(privateKey.getKeyData(), other.privateKey.getKeyData());
    }

    @Override
    public final String getAlgorithm()
    {
        return "NH";
    }

    /**
     * return the encoding format we produce in getEncoded().
     *
     * @return the string "PKCS#8"
     */
    @Override
    public String getFormat()
    {
        return "PKCS#8";
    }

    /**
     * Return a PKCS8 representation of the key.
     *
     * @return a PKCS8 representation of the key, or null if encoding fails.
     */
    @Override
    public byte[] getEncoded()
    {
        try
        {
            // Always encodes from the current key and algorithm identifier, so each call returns a
            // fresh encoding.
            return PrivateKeyInfoEncoder.encode(privateKey, algorithmIdentifier).getEncoded();
        }
        catch (IOException e)
        {
            return null;
        }
    }

    @Override
    public int hashCode()
    {
        // Hashes the same key data that equals compares, which keeps hashCode consistent with
        // equals.
        return KeyComparisons.hashOf(privateKey.getKeyData());
    }
}
