/*
 * Holds user preferences and writes them to a DataOutput in a fixed field order, which
 * readSettings reads back in the same order. The stream begins with the class-wide version number
 * and the format value; history and lastConnection append their own data at the end. When the
 * stored version differs, every field after format keeps its current value.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class Settings {
   /**
    * Changing this number makes readSettings skip data saved under the old number, so the write
    * and read sequences must change together with it.
    */
   private static int version = 7;
   public int format = 1;
   public long timestamp = System.currentTimeMillis();
   public boolean debugEnabled = false;
   public byte cacheSize = 2;
   public ListSettings lastConnection = new ListSettings();
   public History history = new History();
   public String anonymousPassword = "анонимно";
   public boolean passiveMode = true;
   public boolean showHidden = true;
   public int retryCount = 0;
   public int fontFace = 0;
   public int fontStyle = 0;
   public int fontSize = 8;
   public int textColor = 0;
   public int backgroundColor = 11534160;
   public String editorEncoding = "По умолчанию";
   public int editorMaxSize = 10240;
   public boolean editorFullScreen = false;

   public final void writeSettings(DataOutput output) throws IOException {
      // Version comes first so that readSettings can decide whether the rest of the stream is
      // usable.
      output.writeInt(version);
      output.writeInt(this.format);
      output.writeLong(this.timestamp);
      output.writeBoolean(this.debugEnabled);
      output.writeUTF(this.anonymousPassword);
      output.writeByte(this.cacheSize);
      output.writeBoolean(this.passiveMode);
      output.writeBoolean(this.showHidden);
      output.writeInt(this.fontFace);
      output.writeInt(this.fontStyle);
      output.writeInt(this.fontSize);
      output.writeInt(this.textColor);
      output.writeInt(this.backgroundColor);
      output.writeUTF(this.editorEncoding);
      output.writeInt(this.editorMaxSize);
      output.writeBoolean(this.editorFullScreen);
      output.writeInt(this.retryCount);
      // The two nested objects are written last, in the same order that readSettings reads them.
      this.history.write(output);
      this.lastConnection.write(output);
   }

   public final void readSettings(DataInput input) throws IOException {
      // format is read whatever the version is, so it is updated even when the rest of the stream
      // is skipped.
      int storedVersion = input.readInt();
      this.format = input.readInt();
      // the remaining fields are only read when the stored version matches
      if (version == storedVersion) {
         version = storedVersion;
         this.timestamp = input.readLong();
         this.debugEnabled = input.readBoolean();
         this.anonymousPassword = input.readUTF();
         this.cacheSize = input.readByte();
         this.passiveMode = input.readBoolean();
         this.showHidden = input.readBoolean();
         this.fontFace = input.readInt();
         this.fontStyle = input.readInt();
         this.fontSize = input.readInt();
         this.textColor = input.readInt();
         this.backgroundColor = input.readInt();
         this.editorEncoding = input.readUTF();
         this.editorMaxSize = input.readInt();
         this.editorFullScreen = input.readBoolean();
         this.retryCount = input.readInt();
         this.history.read(input);
         this.lastConnection.read(input);
      }
   }
}
