/*
 * Each constant carries the name of its table in a converted project's schema.
 */
package app.biz;

/**
 * The three element tables of a converted project.
 */
public enum ElementKind {
   model("model"), diagram("diagram"), shape("shape");

   public final String tableName;

   ElementKind(String tableName) {
      this.tableName = tableName;
   }
}
