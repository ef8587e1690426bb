/*
 * Field-only holder for a media item; info starts as an empty string.
 */
package app.model;

public class MediaInfo2
{
   public String title;
   public String mediaUrl;
   public String pictureUrl;
   public String headers;
   public String info = "";
}
