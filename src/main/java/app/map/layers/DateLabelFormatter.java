package app.map.layers;

import app.util.AppConfig;
import app.util.TileSourceKind;

import i.b.e.l.a;
import i.b.f.n;

public class DateLabelFormatter extends a {

   public boolean initPending = true;
   public boolean allowAll = false;

   @Override
   public String a(long date) {
      if (isValidDate(date))
         return n.c(date) + "/" + n.a(date) + "/" + n.b(date) + d_4;
      else
         return "";
   }

   public boolean isValidDate(long date) {
      // allowAll is read from AppConfig once, on the first call; later changes are not seen.
      if (initPending) {
         allowAll = AppConfig.hasSecureDbKey(AppConfig.mapActivity);
         initPending = false;
      }
      int datePart = n.c(date);
      AppConfig.getVersionCode();
      // Values of n.c up to 11 always pass; above that the result depends on allowAll.
      if (datePart <= 11)
         return true;
      return allowAll;
   }

   public DateLabelFormatter(String signature, int hashTo, int limitMax, int smallMin, String locale) {
      super(signature, hashTo, limitMax, smallMin, locale, String.valueOf(TileSourceKind.unknown));
   }
}
