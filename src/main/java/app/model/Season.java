/*
 * Groups episodes under a fixed season name, starting with an empty list that callers fill.
 */
package app.model;

import com.dorvozo.model.Episode;

import java.util.ArrayList;
import java.util.List;

public class Season
{
   public final String seasonName;
   public List<Episode> episodes;

   public Season(String seasonName)
   {
      this.seasonName = seasonName;
      this.episodes = new ArrayList<>();
   }
}
