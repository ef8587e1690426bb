/*
 * Wraps a single mutable name, set at construction.
 */
package app.model;

public class NamedItem
{
   public String name;

   public NamedItem(String name)
   {
      this.name = name;
   }
}
