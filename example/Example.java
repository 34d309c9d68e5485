import com.elberen.vcf.common.util.PasswordGenerator;
import com.elberen.vcf.common.util.PasswordMasker;
import com.elberen.vcf.common.util.UriUtils;
import com.elberen.vcf.common.util.UuidUtils;
import com.elberen.vcf.common.util.validator.UrlValidator;

/**
 * A short tour of the library: masks a JSON text, generates and checks a password, validates a URL
 * and builds a URI. An argument, if given, is used as the password to mask.
 */
public class Example {

  public static void main(String[] args) throws Exception {
    String password = args.length > 0 ? args[0] : "S3cret!value";
    String json = "{\"user\":\"admin\",\"password\":\"" + password + "\"}";
    System.out.println("JSON:            " + json);
    System.out.println("masked:          " + PasswordMasker.maskJsonSensitiveData(json));

    String generated = PasswordGenerator.generateCompliantPassword();
    System.out.println("generated:       " + generated);
    System.out.println("compliant:       " + PasswordGenerator.isPasswordCompliant(generated));
    System.out.println("bash-safe:       " + PasswordGenerator.bashSafeEscapeChars("a!b$c"));

    System.out.println("valid URL:       " + UrlValidator.validateUrlString("https://example.com/path"));
    System.out.println("URI:             " + UriUtils.buildUri("https", "localhost:8443/api", "v1/items", "page=2", null));
    System.out.println("UUIDv7:          " + UuidUtils.generateUuidv7());
  }
}
