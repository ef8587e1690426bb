/*
 * Pairs a display name with a URL; the constructor takes the name first.
 */
package app.model;

public class Link
{
   public String url;
   public String name;

   public Link(String name, String url)
   {
      this.url = url;
      this.name = name;
   }
}
