package ke.co.kenyalaw.providers;

import androidx.core.content.FileProvider;

/**
 * Shares downloaded files as content URIs (authority ke.co.kenyalaw.provider, paths in
 * res/xml/provider_paths.xml).
 */
public class GenericFileProvider extends FileProvider {
}
