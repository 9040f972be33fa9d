/*
 * Describes where a credential applies, by scheme, realm, host and port, with null standing for
 * any value in each part and -1 for any port. The constructors normalise their input, lower-casing
 * host names and upper-casing scheme names, so matching and equality ignore case on those two
 * parts. match scores how closely two scopes agree. equals and hashCode cover the same four parts
 * and leave originHost out.
 */
package cz.msebera.android.httpclient.auth;

import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.util.Args;
import cz.msebera.android.httpclient.util.LangUtils;

import java.util.Locale;

public class AuthScope {
   public static final String ANY_HOST = null;
   public static final String ANY_REALM = null;
   public static final String ANY_SCHEME = null;
   public static final AuthScope ANY = new AuthScope(ANY_HOST, -1, ANY_REALM, ANY_SCHEME);
   private final String scheme;
   private final String realm;
   private final String hostname;
   private final int port;
   private final HttpHost originHost;

   public AuthScope(HttpHost host, String realm, String schemeName) {
      Args.notNull(host, "Host");
      this.hostname = host.getHostName().toLowerCase(Locale.ROOT);
      // Any negative port is stored as -1, which match treats as any port.
      this.port = host.getPort() < 0?-1:host.getPort();
      this.realm = realm == null?ANY_REALM:realm;
      this.scheme = schemeName == null?ANY_SCHEME:schemeName.toUpperCase(Locale.ROOT);
      this.originHost = host;
   }

   public AuthScope(String host, int port) {
      this(host, port, ANY_REALM, ANY_SCHEME);
   }

   public AuthScope(String host, int port, String realm, String schemeName) {
      this.hostname = host == null?ANY_HOST:host.toLowerCase(Locale.ROOT);
      this.port = port < 0?-1:port;
      this.realm = realm == null?ANY_REALM:realm;
      this.scheme = schemeName == null?ANY_SCHEME:schemeName.toUpperCase(Locale.ROOT);
      this.originHost = null;
   }

   /**
    * Returns -1 when any part is set on both sides and differs. Otherwise it adds 1 for an equal
    * scheme, 2 for realm, 4 for port and 8 for host, so host agreement outweighs everything below
    * it. Example: BASIC with a null realm on example.com:443, against a null scheme with realm r
    * on example.com:443, scores 0+0+4+8 = 12.
    */
   public int match(AuthScope that) {
      int schemeScore;
      if(LangUtils.equals(this.scheme, that.scheme)) {
         schemeScore = 1;
      } else {
         // ANY_SCHEME is null, so this identity test only checks whether either side left the
         // scheme open.
         if(this.scheme != ANY_SCHEME && that.scheme != ANY_SCHEME) {
            return -1;
         }

         schemeScore = 0;
      }

      int realmScore;
      if(LangUtils.equals(this.realm, that.realm)) {
         realmScore = 2;
      } else {
         if(this.realm != ANY_REALM && that.realm != ANY_REALM) {
            return -1;
         }

         realmScore = 0;
      }

      int portScore;
      if(this.port == that.port) {
         portScore = 4;
      } else {
         if(this.port != -1 && that.port != -1) {
            return -1;
         }

         portScore = 0;
      }

      int hostScore;
      if(LangUtils.equals(this.hostname, that.hostname)) {
         hostScore = 8;
      } else {
         if(this.hostname != ANY_HOST && that.hostname != ANY_HOST) {
            return -1;
         }

         hostScore = 0;
      }

      return schemeScore + realmScore + portScore + hostScore;
   }

   public boolean equals(Object o) {
      if(o == null) {
         return false;
      } else if(o == this) {
         return true;
      } else if(!(o instanceof AuthScope)) {
         return super.equals(o);
      } else {
         AuthScope that = (AuthScope)o;
         return LangUtils.equals(this.hostname, that.hostname) && this.port == that.port && LangUtils.equals(this.realm, that.realm) && LangUtils.equals(this.scheme, that.scheme);
      }
   }

   public int hashCode() {
      int hash = LangUtils.HASH_SEED;
      hash = LangUtils.hashCode(hash, this.hostname);
      hash = LangUtils.hashCode(hash, this.port);
      hash = LangUtils.hashCode(hash, this.realm);
      hash = LangUtils.hashCode(hash, this.scheme);
      return hash;
   }

   public String toString() {
      StringBuilder buffer = new StringBuilder();
      // The scheme is already upper case from the constructors. Output looks like BASIC
      // 'r'@example.com:443, or shows <any realm> when the realm is null.
      if(this.scheme != null) {
         buffer.append(this.scheme.toUpperCase(Locale.ROOT));
         buffer.append(' ');
      }

      if(this.realm != null) {
         buffer.append('\'');
         buffer.append(this.realm);
         buffer.append('\'');
      } else {
         buffer.append("<any realm>");
      }

      if(this.hostname != null) {
         buffer.append('@');
         buffer.append(this.hostname);
         // Port -1 is left out, since it means any port.
         if(this.port >= 0) {
            buffer.append(':');
            buffer.append(this.port);
         }
      }

      return buffer.toString();
   }
}
