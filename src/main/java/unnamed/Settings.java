package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class Settings {
   private static int version = 7;
   public int format = 1;
   public long timestamp = System.currentTimeMillis();
   public boolean debugEnabled = false;
   public byte logLevel = 2;
   public ListSettings proxy = new ListSettings();
   public History history = new History();
   public String userName = "анонимно";
   public boolean showHidden = true;
   public boolean sortAscending = true;
   public int retryCount = 0;
   public int sortOrder = 0;
   public int viewMode = 0;
   public int fontSize = 8;
   public int startupMode = 0;
   public int memoryLimit = 11534160;
   public String profileName = "По умолчанию";
   public int bufferSize = 10240;
   public boolean compressed = false;

   public final void writeSettings(DataOutput output) throws IOException {
      output.writeInt(version);
      output.writeInt(this.format);
      output.writeLong(this.timestamp);
      output.writeBoolean(this.debugEnabled);
      output.writeUTF(this.userName);
      output.writeByte(this.logLevel);
      output.writeBoolean(this.showHidden);
      output.writeBoolean(this.sortAscending);
      output.writeInt(this.sortOrder);
      output.writeInt(this.viewMode);
      output.writeInt(this.fontSize);
      output.writeInt(this.startupMode);
      output.writeInt(this.memoryLimit);
      output.writeUTF(this.profileName);
      output.writeInt(this.bufferSize);
      output.writeBoolean(this.compressed);
      output.writeInt(this.retryCount);
      this.history.write(output);
      this.proxy.write(output);
   }

   public final void readSettings(DataInput input) throws IOException {
      int storedVersion = input.readInt();
      this.format = input.readInt();
      // the remaining fields are only read when the stored version matches
      if (version == storedVersion) {
         version = storedVersion;
         this.timestamp = input.readLong();
         this.debugEnabled = input.readBoolean();
         this.userName = input.readUTF();
         this.logLevel = input.readByte();
         this.showHidden = input.readBoolean();
         this.sortAscending = input.readBoolean();
         this.sortOrder = input.readInt();
         this.viewMode = input.readInt();
         this.fontSize = input.readInt();
         this.startupMode = input.readInt();
         this.memoryLimit = input.readInt();
         this.profileName = input.readUTF();
         this.bufferSize = input.readInt();
         this.compressed = input.readBoolean();
         this.retryCount = input.readInt();
         this.history.read(input);
         this.proxy.read(input);
      }
   }
}
