/*
 * Keeps scores in an MIDP record store opened by name, each record an int score followed by a UTF
 * player name. clear and printScores each open an enumeration over all records, hand it to delete
 * or printScoresHelper, then destroy it. On RecordStoreException or IOException the methods print
 * the exception and return normally rather than throwing.
 */
package quadera;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Serves as its own comparator: compare returns 0 for every pair, so the order of enumerated
 * records is left to the store.
 */
public class RMSGameScores implements RecordComparator {
  private RecordStore recordStore = null;
  public static String playerNameFilter = null;

  public boolean matches(byte[] candidate) throws IllegalArgumentException {
    return false;
  }

  public int compare(byte[] rec1, byte[] rec2) {
    return 0;
  }

  /**
   * Creates the store if it is absent; if opening fails, recordStore stays null.
   */
  public RMSGameScores(String filename) {
    try {
      recordStore = RecordStore.openRecordStore(filename, true);
    } catch (RecordStoreException rse) {
      System.out.println(rse);
      rse.printStackTrace();
    }
  }

  public void clear() {
    try {
      // A null filter takes every record, and keepUpdated true keeps the enumeration in step as
      // delete removes records.
      RecordEnumeration re = recordStore.enumerateRecords(null, this, true);
      delete(re);
      re.destroy();
    } catch (RecordStoreException rse) {
      System.out.println(rse);
      rse.printStackTrace();
    }
  }

  /**
   * A failure on one id is printed and the loop moves on to the next id.
   */
  public void delete(RecordEnumeration re) {
    try {
      while (re.hasNextElement()) {
        int id = re.nextRecordId();
        try {
          recordStore.deleteRecord(id);
        } catch (RecordStoreException rse) {
          System.out.println(rse);
          rse.printStackTrace();
        }
      }
    } catch (RecordStoreException rse) {
      System.out.println(rse);
      rse.printStackTrace();
    }
  }

  public void addScore(
    int score,
    String playerName) {
    // Layout is a 4-byte big-endian int, then the name as modified UTF-8 behind a 2-byte length;
    // printScoresHelper reads it back in that order.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream outputStream = new DataOutputStream(baos);
    try {
      outputStream.writeInt(score);
      outputStream.writeUTF(playerName);
    } catch (IOException ioe) {
      System.out.println(ioe);
      ioe.printStackTrace();
    }
    byte[] b = baos.toByteArray();
    try {
      recordStore.addRecord(b, 0, b.length);
    } catch (RecordStoreException rse) {
      System.out.println(rse);
      rse.printStackTrace();
    }
  }

  /**
   * Each pass replaces output, so the result holds only the last record read, as name, space,
   * score, or stays empty when there are none.
   */
  public String printScoresHelper(RecordEnumeration re) {
    String output = new String();
    try {
      while (re.hasNextElement()) {
        int id = re.nextRecordId();
        ByteArrayInputStream bais =
          new ByteArrayInputStream(recordStore.getRecord(id));
        DataInputStream inputStream = new DataInputStream(bais);
        try {
          int score = inputStream.readInt();
          String playerName = inputStream.readUTF();
          output = playerName + " " + Integer.toString(score);
        } catch (EOFException eofe) {
          System.out.println(eofe);
          eofe.printStackTrace();
        }
      }
    } catch (RecordStoreException rse) {
      System.out.println(rse);
      rse.printStackTrace();
    } catch (IOException ioe) {
      System.out.println(ioe);
      ioe.printStackTrace();
    }
    return output;
  }

  public String printScores() {
    String output = new String();
    try {
      RecordEnumeration re = recordStore.enumerateRecords(null, this, true);
      output = printScoresHelper(re);
      re.destroy();
    } catch (RecordStoreException rse) {
      System.out.println(rse);
      rse.printStackTrace();
    }
    return output;
  }
}
