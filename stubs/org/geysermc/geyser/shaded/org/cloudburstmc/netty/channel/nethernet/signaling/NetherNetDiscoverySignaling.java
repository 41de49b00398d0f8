// Stand-in for Geyser's shaded NetherNet LAN discovery: bind opens UDP ports on both addresses and
// answers each datagram to the discovery port with the world description for its sender.
package org.geysermc.geyser.shaded.org.cloudburstmc.netty.channel.nethernet.signaling;

import static java.nio.charset.StandardCharsets.UTF_8;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.EventLoop;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.geysermc.geyser.shaded.org.cloudburstmc.netty.util.nethernet.TokenTrust;

public class NetherNetDiscoverySignaling implements NetherNetServerSignaling {
  private TokenTrust tokenTrust;
  private String serverIdentity;
  private MotdProvider motdProvider;

  public void setTokenTrust(TokenTrust tokenTrust) { this.tokenTrust = tokenTrust; }

  public void setServerIdentity(String serverIdentity) { this.serverIdentity = serverIdentity; }

  @Override public String serverIdentity() { return serverIdentity; }

  public void setMotdProvider(MotdProvider motdProvider) { this.motdProvider = motdProvider; }

  public void bind(SocketAddress discovery, InetSocketAddress media, EventLoop loop) {
    open(loop, media, new ChannelInboundHandlerAdapter());
    open(loop, discovery, new SimpleChannelInboundHandler<DatagramPacket>() {
      @Override protected void channelRead0(ChannelHandlerContext context, DatagramPacket request) {
        String motd = motdProvider.getMotd(context.channel(), request.sender(), request.content().toString(UTF_8));
        context.writeAndFlush(new DatagramPacket(Unpooled.copiedBuffer(motd, UTF_8), request.sender()));
      }
    });
  }

  private static void open(EventLoop loop, SocketAddress address, ChannelHandler handler) {
    new Bootstrap().group(loop).channel(NioDatagramChannel.class).handler(handler).bind(address).syncUninterruptibly();
  }
}
