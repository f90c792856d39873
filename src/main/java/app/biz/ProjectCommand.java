/*
 * Lists the commands; fromName matches the exact constant name, so convertProject gives null and
 * ConvertProject gives the constant.
 */
package app.biz;

/**
 * The commands of the command-line entry point.
 */
public enum ProjectCommand {
   ConvertProject, ProjectCommitted, PrepareSchema, IsProjectExists;

   /**
    * Null for an unknown name.
    */
   public static ProjectCommand fromName(String name) {
      for (ProjectCommand c : values()) {
         if (c.name().equals(name)) {
            return c;
         }
      }
      return null;
   }
}
