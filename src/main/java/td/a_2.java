package td;

import java.io.IOException;

import md.z_2;

final class a_2 extends c_2
{
    final xd.c_2 e = new xd.c_2();

    long f = -1L;

    a_2(long memoryLimit)
    {
        h(e, memoryLimit);
    }

    /**
     * Stays -1 until k rewrites the headers.
     */
    @Override
    public long a() { return f; }

    @Override
    public void g(xd.d_2 sink)
    {
        e.w0(sink.c(), 0L, e.I0());
    }

    @Override
    public z_2 k(z_2 response) throws IOException
    {
        // 헤더에 "Content-Length" 값이 이미 있으면 그대로 반환한다.
        if (response.c("Content-Length") != null)
            return response;

        j().close();
        f = e.I0();

        // Transfer-Encoding 헤더를 제거하고 버퍼 크기로 Content-Length 를 설정한다.
        return response.g()
                .f("Transfer-Encoding")
                .c("Content-Length", Long.toString(e.I0()))
                .a();
    }
}
