/*
 * OkHttp interceptor that advertises brotli and gzip support to the server. When the server
 * answers with brotli, it swaps the response body for a decompressing stream. The request is
 * rewritten before proceeding and the response after, so later code reads decoded bytes for brotli
 * answers.
 */
package de.weldetia.stashcat.other;

import de.jalvirio.stashcat.stashlog.StashLogger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import org.brotli.dec.BrotliInputStream;

import java.io.IOException;
import java.io.InputStream;

public class BrotliDecodingInterceptor implements Interceptor
{
    @Override
    public Response intercept( Chain chain ) throws IOException
    {
        Request request = chain.request();

        // replace any Accept-Encoding header so that the server may answer with brotli or gzip
        Request.Builder builder =  request.newBuilder();
        // Removing first leaves exactly one Accept-Encoding value on the request; addHeader alone
        // would append a second one.
        builder.removeHeader( "Accept-Encoding" );

        builder.addHeader( "Accept-Encoding", "br, gzip");


        Response response = chain.proceed( builder.build() );
        String contentEncoding = response.header( "Content-Encoding" );

        // Only an exact "br" value is decoded. Any other encoding, gzip included, passes through
        // this interceptor untouched.
        if ( contentEncoding != null && contentEncoding.equals( "br" ) )
        {
            StashLogger.debug( BrotliDecodingInterceptor.class.getSimpleName(), "using brotly" );

            ResponseBody originalBody = response.body();

            // Decoding is lazy: bytes are decompressed as the caller reads the body, so the
            // original source stays in use until the body is consumed.
            InputStream source = new BrotliInputStream( originalBody.source()
                    .inputStream() );
            BufferedSource bSource = Okio.buffer( Okio.source( source ) );

            Response.Builder responseBuilder = response.newBuilder();
            // Content-Encoding is dropped because the body is no longer brotli. The length is
            // given as -1 because the decoded size is not known in advance.
            responseBuilder.removeHeader( "Content-Encoding" );

            responseBuilder.body( ResponseBody.create( originalBody.contentType(), -1, bSource ) );
            response = responseBuilder.build();
        }

        return response;

    }
}
